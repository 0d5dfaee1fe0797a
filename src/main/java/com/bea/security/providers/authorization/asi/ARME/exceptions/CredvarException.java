/*
 * Reports a problem with one credential variable, giving callers the reason code and, when the
 * three-argument constructor is used, the attribute name.
 */
package com.bea.security.providers.authorization.asi.ARME.exceptions;

/**
 * A credential variable (attribute) problem. The reason is a code such as
 * "cred var not available"; the name is the attribute's.
 */
public class CredvarException extends ArmeException {

    private String reason;

    private String name;

    /**
     * With this constructor the name stays null.
     */
    public CredvarException(String message, String reason) {
        super(message);
        this.reason = reason;
    }

    public CredvarException(String message, String reason, String name) {
        super(message);
        this.reason = reason;
        this.name = name;
    }

    public String getReason() {
        return reason;
    }

    public String getName() {
        return name;
    }
}
