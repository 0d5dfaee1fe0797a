/*
 * Keeps one shared map from key to a two-slot array: a private copy of the value and its expiry
 * time in milliseconds. Callers reach the map through getInstance. Expired entries are dropped
 * lazily, when a read finds them, and never by a background task.
 */
package com.bea.security.providers.authorization.asi.ARME.evaluator;

import com.bea.security.providers.authorization.asi.ARME.common.AttributeValue;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Process-wide cache of attribute values found by the out-of-the-box PIP retrievers, keyed by a
 * lookup key, each entry with its own time to live in seconds. Values are copied in and out, since
 * a session marks the value it holds as type checked.
 */
public class OotbPipAttributeCache {

    /**
     * Created eagerly when the class loads, and the private constructor keeps this the only
     * instance.
     */
    private static final OotbPipAttributeCache INSTANCE = new OotbPipAttributeCache();

    // key to { value, expiry time in milliseconds }
    private final Map<String, Object[]> entries = new ConcurrentHashMap<String, Object[]>();

    private OotbPipAttributeCache() {
    }

    public static OotbPipAttributeCache getInstance() {
        return INSTANCE;
    }

    /**
     * The cached value, or null on a miss or an expired entry.
     */
    public AttributeValue getFromCache(String key) {
        Object[] entry = entries.get(key);
        if (entry == null) {
            return null;
        }
        // The comparison is >=, so an entry stored with a ttl of 60 at time t ms stops being
        // returned at exactly t + 60000.
        if (System.currentTimeMillis() >= (Long) entry[1]) {
            // The two-argument remove deletes the key only while it still maps to this same array,
            // so a fresh entry written by another thread in the meantime is kept.
            entries.remove(key, entry);
            return null;
        }
        return new AttributeValue((AttributeValue) entry[0]);
    }

    /**
     * A time to live of zero or less keeps nothing.
     */
    public void addToCache(String key, AttributeValue value, long ttl) {
        // A null value is never stored. The ttl is converted from seconds to milliseconds, so 30
        // expires 30000 ms after the put.
        if (ttl > 0 && value != null) {
            entries.put(key, new Object[] { new AttributeValue(value), System.currentTimeMillis() + ttl * 1000 });
        }
    }
}
