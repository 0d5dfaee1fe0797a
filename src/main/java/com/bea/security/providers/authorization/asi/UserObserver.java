/*
 * Has no state or behavior of its own; only the instance is passed along.
 */
package com.bea.security.providers.authorization.asi;

/**
 * Handed to the evaluation function plug-ins in the mbean attribute map under "UserObserver".
 */
public class UserObserver {

    public UserObserver() {
    }
}
