/*
 * A plain ArmeException subtype holding only the message it is given.
 */
package com.bea.security.providers.authorization.asi.ARME.exceptions;

public class NotFoundException extends ArmeException {

    public NotFoundException(String message) {
        super(message);
    }
}
