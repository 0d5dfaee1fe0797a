/*
 * Common supertype of the engine's exceptions; it only hands the message on to BaseException.
 */
package com.bea.security.providers.authorization.asi.ARME.exceptions;

import com.jalrazo.BaseException;

/**
 * Base of the engine's exceptions.
 */
public class ArmeException extends BaseException {

    public ArmeException(String message) {
        super(message);
    }
}
