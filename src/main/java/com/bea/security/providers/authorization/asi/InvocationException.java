/*
 * Unchecked, so provider methods can raise it without declaring it; BasicSecurityProviderImpl
 * wraps initialization failures in it and keeps the cause.
 */
package com.bea.security.providers.authorization.asi;

/**
 * Unchecked failure reported by the provider to the host framework.
 */
public class InvocationException extends RuntimeException {

    public InvocationException(String message, Throwable cause) {
        super(message, cause);
    }
}
