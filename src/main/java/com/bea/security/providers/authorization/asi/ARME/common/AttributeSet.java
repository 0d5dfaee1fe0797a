/*
 * A mutable map from attribute name to AttributeValue. getMutableAttributeValue only reads,
 * setAttributeValue replaces, and elementAtOperator reads or creates. Lookups are case-sensitive,
 * so a name must be given in the case it was stored in.
 */
package com.bea.security.providers.authorization.asi.ARME.common;

import java.util.HashMap;

/**
 * Attribute name to AttributeValue. Callers store names lower-cased.
 */
public class AttributeSet {

    /**
     * A raw HashMap, so a null name is a valid key and values are cast on read.
     */
    private HashMap attributes = new HashMap();

    public AttributeSet() {
    }

    /**
     * The stored value, not a copy; null when absent.
     */
    public AttributeValue getMutableAttributeValue(String name) {
        return (AttributeValue) attributes.get(name);
    }

    public void setAttributeValue(String name, AttributeValue value) {
        // Replaces any earlier value. A stored null reads back as absent, and elementAtOperator
        // then replaces it with a new value.
        attributes.put(name, value);
    }

    /**
     * Like C++ operator[]: an absent name gets a new, undefined AttributeValue, which is stored
     * and returned.
     */
    public AttributeValue elementAtOperator(String name) {
        AttributeValue value = getMutableAttributeValue(name);
        if (value == null) {
            value = new AttributeValue();
            attributes.put(name, value);
        }
        return value;
    }
}
