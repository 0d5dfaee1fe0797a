/*
 * Three-valued logic for rule results, in which and() lets an unknown part still yield a definite
 * FALSE.
 */
package com.bea.security.providers.authorization.asi.ARME.evaluator;

/**
 * Three-valued (Kleene) truth value. The constants are singletons and may be compared with ==.
 */
public enum TruthValue {
    TV_TRUE,
    TV_FALSE,
    TV_UNKNOWN;

    /**
     * FALSE wins, then UNKNOWN, then TRUE.
     */
    public TruthValue and(TruthValue other) {
        // E.g. UNKNOWN and FALSE gives FALSE, because FALSE is tested first.
        if (this == TV_FALSE || other == TV_FALSE) {
            return TV_FALSE;
        }
        return (this == TV_UNKNOWN || other == TV_UNKNOWN) ? TV_UNKNOWN : TV_TRUE;
    }
}
