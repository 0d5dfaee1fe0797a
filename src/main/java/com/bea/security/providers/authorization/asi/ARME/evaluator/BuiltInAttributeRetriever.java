/*
 * Defines the contract for retrievers that compute named attributes on demand and write them into
 * the evaluation session, along with helpers the time-based retrievers share. A retriever passes
 * the object it computed to store, which converts it with
 * MasterAttributeRetriever.transportObjectToAttributeValue and records it in the session. The two
 * now helpers pick the clock's time zone from the attribute name and format the current instant.
 */
package com.bea.security.providers.authorization.asi.ARME.evaluator;

import com.bea.security.providers.authorization.asi.ARME.exceptions.ArmeRuntimeException;
import com.jalrazo.BadParameterException;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * A built-in attribute retriever. BoolEvaluator registers it under every name that
 * getHandledAttributeNames reports at install time. getAttributeValue stores the value in the
 * session and returns true, or returns false when it cannot compute the attribute.
 */
public interface BuiltInAttributeRetriever {

    String[] getHandledAttributeNames();

    boolean getAttributeValue(EvalSession session, String attributeName)
        throws BadParameterException, ArmeRuntimeException;

    /**
     * Stores the value (a list for a collection) under the name in the session's set attributes.
     * Returns false, storing nothing, for a null value.
     */
    static boolean store(EvalSession session, String name, Object value)
        throws BadParameterException, ArmeRuntimeException
    {
        // A null value is how a retriever signals that it could not compute the attribute, so
        // nothing is written and the caller sees false.
        if (value == null) {
            return false;
        }
        session.getSetAttributes().setAttributeValue(name, MasterAttributeRetriever.transportObjectToAttributeValue(name, value));
        return true;
    }

    /**
     * The current time, in GMT for a "...gmt" attribute name, else in the local time zone.
     */
    static Calendar now(String attributeName) {
        // The match ignores case and may occur anywhere in the name, so any handled name
        // containing gmt is computed in GMT.
        return Calendar.getInstance(attributeName.toLowerCase().contains("gmt")
            ? TimeZone.getTimeZone("GMT") : TimeZone.getDefault());
    }

    /**
     * The current time in the pattern, in the time zone now(attributeName) gives.
     */
    static String now(String pattern, String attributeName) {
        Calendar now = now(attributeName);
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        // A new SimpleDateFormat starts in the default zone, and copying the calendar's zone keeps
        // GMT names from being formatted in local time. Each call creates its own formatter, so no
        // formatter is shared between threads.
        format.setTimeZone(now.getTimeZone());
        return format.format(now.getTime());
    }
}
