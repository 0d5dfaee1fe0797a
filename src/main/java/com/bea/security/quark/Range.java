/*
 * Pairs a low and a high Value, each getter returning its field as stored.
 */
package com.bea.security.quark;

/**
 * The bounds of a range credential variable.
 */
public class Range {

    private Value lowValue;

    private Value highValue;

    public Value getLowValue() {
        return lowValue;
    }

    public Value getHighValue() {
        return highValue;
    }
}
