/*
 * Enum ordinals serve as argument positions: CLAIM_NAME is index 0, and COUNT's ordinal, 1, is the
 * argument count.
 */
package com.bea.security.providers.authorization.asi.ARME.inspectablefunctions;

/**
 * Constants of the inspectable functions.
 */
public class Constants {

    /**
     * Argument positions of the identity context functions; COUNT is the number of arguments.
     */
    public enum GET_IDC_FUNC_ARGS {
        CLAIM_NAME, COUNT
    }
}
