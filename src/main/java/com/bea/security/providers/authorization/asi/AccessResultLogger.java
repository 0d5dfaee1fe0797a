package com.bea.security.providers.authorization.asi;

import javax.security.auth.Subject;

import weblogic.security.spi.Resource;
import weblogic.security.spi.Result;

/**
 * Records access decisions, filtered per Result.
 */
public class AccessResultLogger {

    public static boolean isEnabledFor(Result result) {
        throw new UnsupportedOperationException("unwritten");
    }

    public static void log(Subject subject, Resource resource, Result result, Throwable cause) {
        throw new UnsupportedOperationException("unwritten");
    }

    public static void log(Subject subject, String privilege, String fqResource, Result result) {
        throw new UnsupportedOperationException("unwritten");
    }
}
