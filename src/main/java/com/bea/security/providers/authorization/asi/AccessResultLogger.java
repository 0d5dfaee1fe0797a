/*
 * Lets callers test isEnabledFor before building a record. It writes a one-line decision record,
 * optionally with a throwable, to the logger of that Result.
 */
package com.bea.security.providers.authorization.asi;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.security.auth.Subject;

import weblogic.security.spi.Resource;
import weblogic.security.spi.Result;

/**
 * Records access decisions, filtered per Result. Each Result has its own logger, named after this
 * class plus "." and the Result (e.g. "...AccessResultLogger.DENY"); decisions are recorded at
 * FINE, so a Result is recorded when its logger's level lets FINE through.
 */
public class AccessResultLogger {

    public static boolean isEnabledFor(Result result) {
        // The logger is fetched by name on every call; java.util.logging returns the same logger
        // for the same name, so a level change on it takes effect at once.
        return logger(result).isLoggable(Level.FINE);
    }

    public static void log(Subject subject, Resource resource, Result result, Throwable cause) {
        // Result, subject and resource are rendered through toString; a null cause simply logs no
        // stack trace.
        logger(result).log(Level.FINE, result + ": subject " + subject + ", resource " + resource, cause);
    }

    public static void log(Subject subject, String privilege, String fqResource, Result result) {
        logger(result).fine(result + ": subject " + subject + ", privilege " + privilege + ", resource " + fqResource);
    }

    private static Logger logger(Result result) {
        // String concatenation turns a null Result into the logger suffix "null".
        return Logger.getLogger(AccessResultLogger.class.getName() + "." + result);
    }
}
