/*
 * Holds only a message; catch it by type to distinguish it.
 */
package com.bea.security.providers.authorization.asi.ARME.exceptions;

public class ResourceUndefinedException extends ArmeException {

    public ResourceUndefinedException(String message) {
        super(message);
    }
}
