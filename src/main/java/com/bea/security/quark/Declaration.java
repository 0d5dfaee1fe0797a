/*
 * Base of the const, cred and enum declarations, holding the name and kind code given to the
 * constructor; neither is checked or changeable afterwards.
 */
package com.bea.security.quark;

/**
 * A declaration of the policy language. Kinds: 0 const, 1 cred, 2 enum, 3 eval.
 */
public class Declaration {

    private int declId;

    private String name;

    private int declKind;

    public Declaration(String name, int declKind) {
        this.name = name;
        this.declKind = declKind;
    }

    public int getDeclId() {
        return declId;
    }

    public String getName() {
        return name;
    }

    public int getDeclKind() {
        return declKind;
    }
}
