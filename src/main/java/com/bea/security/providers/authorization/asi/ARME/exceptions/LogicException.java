/*
 * Carries just a message up the ArmeException hierarchy and stores nothing else.
 */
package com.bea.security.providers.authorization.asi.ARME.exceptions;

public class LogicException extends ArmeException {

    public LogicException(String message) {
        super(message);
    }
}
