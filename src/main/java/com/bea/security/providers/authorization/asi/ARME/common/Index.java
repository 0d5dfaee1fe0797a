package com.bea.security.providers.authorization.asi.ARME.common;

/**
 * Maps the policy names (roles, subjects, actions, resources) to integer ids.
 */
public class Index {

    public Index() {
    }

    public int find(String name) {
        throw new UnsupportedOperationException("unwritten");
    }
}
