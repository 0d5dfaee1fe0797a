/*
 * Implements the valid_for_* custom functions, which return true whenever the argument parses and
 * set the session's rule timeout to the argument times a unit in milliseconds, all through one
 * shared helper.
 */
package com.bea.security.providers.authorization.asi.ARME.evaluator;

import java.util.Map;

import javax.security.auth.Subject;

import weblogic.security.service.ContextHandler;
import weblogic.security.spi.Resource;

/**
 * Custom functions valid_for_mseconds, valid_for_seconds, valid_for_minutes and valid_for_hours:
 * true, and the rule's result stays valid for the given time.
 */
public class ValidTimeValEvalFunction
{
    /**
     * True; the rule's result is valid for the given number of milliseconds.
     */
    public boolean valid_for_mseconds(RequestHandle handle, Object[] args, Subject subject,
                                  Map roles, Resource resource, ContextHandler contextHandler)
    {
        // The unit is 1, so the argument is already in milliseconds.
        return validFor(handle, args, 1L);
    }

    /**
     * True; the rule's result is valid for the given number of seconds.
     */
    public boolean valid_for_seconds(RequestHandle handle, Object[] args, Subject subject,
                                  Map roles, Resource resource, ContextHandler contextHandler)
    {
        // E.g. valid_for_seconds(30) sets 30 * 1000 = 30000 ms.
        return validFor(handle, args, 1000L);
    }

    /**
     * True; the rule's result is valid for the given number of minutes.
     */
    public boolean valid_for_minutes(RequestHandle handle, Object[] args, Subject subject,
                                  Map roles, Resource resource, ContextHandler contextHandler)
    {
        // A minute is 60 * 1000 = 60000 ms, so 5 minutes gives 300000.
        return validFor(handle, args, 60L * 1000L);
    }

    /**
     * True; the rule's result is valid for the given number of hours.
     */
    public boolean valid_for_hours(RequestHandle handle, Object[] args, Subject subject,
                                  Map roles, Resource resource, ContextHandler contextHandler)
    {
        // An hour is 60 * 60 * 1000 = 3600000 ms, so 2 hours gives 7200000.
        return validFor(handle, args, 60L * 60L * 1000L);
    }

    /**
     * Sets the rule's time-out to args[0] units of unitMillis milliseconds each.
     */
    private static boolean validFor(RequestHandle handle, Object[] args, long unitMillis)
    {
        ((EvalSession) handle).setRuleTimeout(Long.parseLong(args[0].toString().trim()) * unitMillis);
        // The argument is trimmed and parsed as a long, so text that is not a whole number throws
        // NumberFormatException before any timeout is set; a handle that is not an EvalSession
        // throws ClassCastException.
        return true;
    }
}
