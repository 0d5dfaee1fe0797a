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
        throw new UnsupportedOperationException("unwritten");
    }

    public int hashCode() {
        throw new UnsupportedOperationException("unwritten");
    }
}
