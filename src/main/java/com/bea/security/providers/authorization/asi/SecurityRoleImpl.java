/*
 * Wraps a role name as a host SecurityRole; the name is fixed at construction and may be null.
 */
package com.bea.security.providers.authorization.asi;

import weblogic.security.service.SecurityRole;

/**
 * The engine's own role.
 */
public class SecurityRoleImpl implements SecurityRole {

    private String name;

    public SecurityRoleImpl(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
