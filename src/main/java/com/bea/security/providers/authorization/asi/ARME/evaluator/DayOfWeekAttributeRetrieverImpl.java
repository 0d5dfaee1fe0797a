/*
 * Formats the current day of the week with BoolEvaluator's day-of-week pattern and stores it, in
 * GMT or local time as the attribute name selects.
 */
package com.bea.security.providers.authorization.asi.ARME.evaluator;

import com.bea.security.providers.authorization.asi.ARME.exceptions.ArmeRuntimeException;
import com.jalrazo.BadParameterException;

/**
 * Retrieves the current day of the week by name, local and GMT.
 */
public class DayOfWeekAttributeRetrieverImpl implements BuiltInAttributeRetriever {

    public String[] getHandledAttributeNames() {
        return new String[] {
            BoolEvaluator.CVAR_DAY_OF_WEEK,
            BoolEvaluator.CVAR_DAY_OF_WEEK_GMT
        };
    }

    public boolean getAttributeValue(EvalSession session, String attributeName)
        throws BadParameterException, ArmeRuntimeException
    {
        // The formatter is built with the JVM's default locale, so any text the pattern produces
        // follows that locale.
        return BuiltInAttributeRetriever.store(session, attributeName,
            BuiltInAttributeRetriever.now(BoolEvaluator.ARME_DAYOFWEEK_FORMAT, attributeName));
    }
}
