/*
 * Computes the current date, or the date and time, as a string in the zone chosen from the
 * attribute name, and stores it in the session.
 */
package com.bea.security.providers.authorization.asi.ARME.evaluator;

import com.bea.security.providers.authorization.asi.ARME.exceptions.ArmeRuntimeException;
import com.jalrazo.BadParameterException;

/**
 * Retrieves the current date and date-time, local and GMT.
 */
public class DateAttributeRetrieverImpl implements BuiltInAttributeRetriever {

    public String[] getHandledAttributeNames() {
        return new String[] {
            BoolEvaluator.CVAR_DATE,
            BoolEvaluator.CVAR_DATE_GMT,
            BoolEvaluator.CVAR_DATE_TIME,
            BoolEvaluator.CVAR_GMT_DATE_TIME
        };
    }

    public boolean getAttributeValue(EvalSession session, String attributeName)
        throws BadParameterException, ArmeRuntimeException
    {
        // the lexical forms of the date and date-time value types; ARME_DATE_FORMAT ("MM/dd/yyyy")
        // would not parse as a date
        String pattern = "yyyy-MM-dd";
        // This suffix test is case-sensitive, unlike the gmt test in now. The quoted 'T' puts a
        // literal T between the date part and the time-of-day pattern.
        if (attributeName.endsWith("DATETIME")) {
            pattern = pattern + "'T'" + BoolEvaluator.ARME_TIME_OF_DAY_FORMAT;
        }
        // now never yields null, so store records the value and returns true.
        return BuiltInAttributeRetriever.store(session, attributeName, BuiltInAttributeRetriever.now(pattern, attributeName));
    }
}
