/*
 * Message-only ArmeException subclass; callers tell it apart by type alone.
 */
package com.bea.security.providers.authorization.asi.ARME.exceptions;

public class DBImplException extends ArmeException {

    public DBImplException(String message) {
        super(message);
    }
}
