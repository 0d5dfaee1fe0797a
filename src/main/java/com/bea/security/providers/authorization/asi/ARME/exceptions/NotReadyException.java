/*
 * Message-only ArmeException, listed among the exceptions sys_defined declares it may throw.
 */
package com.bea.security.providers.authorization.asi.ARME.exceptions;

public class NotReadyException extends ArmeException {

    public NotReadyException(String message) {
        super(message);
    }
}
