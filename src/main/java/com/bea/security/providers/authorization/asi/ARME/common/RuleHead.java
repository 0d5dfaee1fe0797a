/*
 * A mutable key of three int ids; equals and hashCode both use all three fields.
 */
package com.bea.security.providers.authorization.asi.ARME.common;

/**
 * Hash key of an indexed rule: (action, resource, subject) ids, 0 for a wildcard position.
 */
public class RuleHead {

    public int one;

    public int two;

    public int three;

    public RuleHead() {
    }

    public boolean equals(Object other) {
        if (!(other instanceof RuleHead)) {
            return false;
        }
        RuleHead head = (RuleHead) other;
        return one == head.one && two == head.two && three == head.three;
    }

    public int hashCode() {
        // Example: (1,2,3) hashes to (31*1+2)*31+3 = 1026. Changing a field while the object is a
        // map key loses the entry.
        return (31 * one + two) * 31 + three;
    }
}
