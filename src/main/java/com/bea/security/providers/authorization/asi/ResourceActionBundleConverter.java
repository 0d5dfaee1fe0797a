package com.bea.security.providers.authorization.asi;

import com.jalrazo.arme.AccessElement;

import weblogic.security.service.ContextHandler;
import weblogic.security.spi.Resource;

/**
 * Converts a framework resource and its request context into the engine's AccessElement.
 */
public class ResourceActionBundleConverter {

    public ResourceActionBundleConverter() {
    }

    /**
     * The AccessElement holds the privilege (action), resource, resource type, application
     * (policy) name, in-attributes and the find-all-facts flag.
     */
    public AccessElement convertResource(Resource resource, ContextHandler contextHandler)
            throws ResourceConversionException {
        throw new UnsupportedOperationException("unwritten");
    }
}
