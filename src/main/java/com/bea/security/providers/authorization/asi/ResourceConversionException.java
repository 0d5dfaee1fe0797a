/*
 * Raised when a resource lacks its application or resource part; it carries only a message.
 */
package com.bea.security.providers.authorization.asi;

import com.jalrazo.BaseException;

/**
 * A framework resource could not be converted for the engine.
 */
public class ResourceConversionException extends BaseException {

    public ResourceConversionException(String message) {
        super(message);
    }
}
