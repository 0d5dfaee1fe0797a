/*
 * Binds a constant name to its value; unlike the other declarations, the value can be replaced
 * after construction.
 */
package com.bea.security.quark;

/**
 * A constant (kind 0).
 */
public class ConstDeclaration extends Declaration {

    private Value value;

    public ConstDeclaration(String name, Value value) {
        super(name, 0);
        this.value = value;
    }

    public Value getValue() {
        return value;
    }

    public void setValue(Value value) {
        this.value = value;
    }
}
