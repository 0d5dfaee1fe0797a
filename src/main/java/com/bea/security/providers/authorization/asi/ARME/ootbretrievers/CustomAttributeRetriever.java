/*
 * A PIP whose attributes carry only a name, a caching flag and a ttl; it lists no servers, so
 * getConnectionRefs gives an empty array.
 */
package com.bea.security.providers.authorization.asi.ARME.ootbretrievers;

import com.bea.security.providers.authorization.asi.ARME.ootbretrievers.attribute.RetrieverAttribute;

import java.util.Map;

/**
 * A PIP of plug-in classes ("classnames"); its attributes have no query.
 */
public class CustomAttributeRetriever extends BaseAttributeRetriever {

    public CustomAttributeRetriever(Map config) {
        super(config);
    }

    protected RetrieverAttribute createAttribute(String name, String query, boolean cached, int ttl) {
        // The query argument is dropped.
        return new RetrieverAttribute(name, cached, ttl) {
        };
    }
}
