/*
 * Declared by the evaluation functions' evaluate methods; both constructors pass only the message
 * on to ArmeException.
 */
package com.bea.security.providers.authorization.asi.ARME.exceptions;

/**
 * Internal failure of the boolean evaluator, with an optional reason code.
 */
public class ArmeBoolEvalInternalException extends ArmeException {


    public ArmeBoolEvalInternalException(String message) {
        super(message);
    }

    public ArmeBoolEvalInternalException(String message, String reason) {
        super(message);
    }
}
