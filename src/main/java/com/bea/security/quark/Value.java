/*
 * Wraps any object as a literal and renders it as text, in double quotes only after
 * setUseQuotes(true).
 */
package com.bea.security.quark;

/**
 * A literal value of the policy language.
 */
public class Value {

    private Object value;

    private boolean useQuotes;

    public Value(Object value) {
        this.value = value;
    }

    public void setUseQuotes(boolean useQuotes) {
        this.useQuotes = useQuotes;
    }

    /**
     * The literal, in quotes when useQuotes is set.
     */
    public String toString() {
        // A null value prints as null, or as "null" when quoted.
        return useQuotes ? "\"" + value + "\"" : String.valueOf(value);
    }
}
