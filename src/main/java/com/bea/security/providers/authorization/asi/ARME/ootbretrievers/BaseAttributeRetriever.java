package com.bea.security.providers.authorization.asi.ARME.ootbretrievers;

import java.util.HashMap;
import java.util.Map;

/**
 * One configured PIP: its PIP-level configuration and its attributes, keyed by single attribute
 * name.
 */
public abstract class BaseAttributeRetriever {

    // PIP-level properties, plus "pip.attributes"
    protected Map config;

    // attribute name to RetrieverAttribute
    protected HashMap ootbAttributes = new HashMap();

    public BaseAttributeRetriever(Map config) {
        this.config = config;
    }

    /**
     * Converts each attribute's property map into an attribute object of this retriever's kind.
     */
    public void addOOTBAttributes(Map attributes) {
        throw new UnsupportedOperationException("unwritten");
    }

    /**
     * The PIP's name.
     */
    public String getRetrieverName() {
        throw new UnsupportedOperationException("unwritten");
    }

    public HashMap getOOTBAttributes() {
        return ootbAttributes;
    }
}
