/*
 * ArmeException subclass that holds only a message and is distinguished from its siblings by
 * class.
 */
package com.bea.security.providers.authorization.asi.ARME.exceptions;

public class InvalidConfigException extends ArmeException {

    public InvalidConfigException(String message) {
        super(message);
    }
}
