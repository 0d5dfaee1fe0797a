package com.bea.security.providers.authorization.asi;

import com.jalrazo.arme.AccessElement;

import weblogic.security.spi.Resource;

/**
 * The provider's registry of resource converters, one per framework resource type.
 */
public class MasterResourceConverter {

    /**
     * False means no converter exists for the resource's type.
     */
    public boolean isHandledResourceType(Resource resource) {
        throw new UnsupportedOperationException("unwritten");
    }

    /**
     * The fully-qualified resource name used as the engine object.
     */
    public String getFQResourceName(AccessElement accessElement, boolean flag) throws ResourceConversionException {
        throw new UnsupportedOperationException("unwritten");
    }

    /**
     * The normalized deployment parent, "//app/policy/<x>", the same value the engine uses.
     */
    public String getAppDeploymentParent() {
        throw new UnsupportedOperationException("unwritten");
    }
}
