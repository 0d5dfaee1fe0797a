package com.bea.security.providers.authorization.asi.ARME.evaluator;

import com.bea.security.providers.authorization.asi.ARME.common.AttributeValue;

/**
 * Process-wide cache of attribute values found by the out-of-the-box PIP retrievers, keyed by a
 * lookup key, each entry with its own time to live.
 */
public class OotbPipAttributeCache {

    private static final OotbPipAttributeCache INSTANCE = new OotbPipAttributeCache();

    private OotbPipAttributeCache() {
    }

    public static OotbPipAttributeCache getInstance() {
        return INSTANCE;
    }

    /**
     * The cached value, or null on a miss or an expired entry.
     */
    public AttributeValue getFromCache(String key) {
        throw new UnsupportedOperationException("unwritten");
    }

    public void addToCache(String key, AttributeValue value, long ttl) {
        throw new UnsupportedOperationException("unwritten");
    }
}
