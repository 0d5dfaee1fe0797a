/*
 * Message-only engine exception declared by evaluate methods and attribute retrievers.
 */
package com.bea.security.providers.authorization.asi.ARME.exceptions;

public class ArmeRuntimeException extends ArmeException {

    public ArmeRuntimeException(String message) {
        super(message);
    }
}
