/*
 * Immutable holder of an attribute's name and cache settings, shared by the query attribute
 * subclasses; all three values are fixed at construction and only read back.
 */
package com.bea.security.providers.authorization.asi.ARME.ootbretrievers.attribute;

/**
 * An attribute a PIP provides, with its cache settings.
 */
public abstract class RetrieverAttribute {

    private String attributeName;

    private boolean cached;

    /**
     * Stored without a check, so zero or negative values pass through as given.
     */
    private int ttl;

    public RetrieverAttribute(String attributeName, boolean cached, int ttl) {
        this.attributeName = attributeName;
        this.cached = cached;
        this.ttl = ttl;
    }

    public String getAttributeName() {
        return attributeName;
    }

    public boolean isCached() {
        return cached;
    }

    public int getTTL() {
        return ttl;
    }
}
