/*
 * Formats the current day of the year and stores it under the attribute name, in GMT or local time
 * as the name selects.
 */
package com.bea.security.providers.authorization.asi.ARME.evaluator;

import com.bea.security.providers.authorization.asi.ARME.exceptions.ArmeRuntimeException;
import com.jalrazo.BadParameterException;

/**
 * Retrieves the current day of the year (1..366), local and GMT.
 */
public class DayOfYearAttributeRetrieverImpl implements BuiltInAttributeRetriever {

    public String[] getHandledAttributeNames() {
        return new String[] {
            BoolEvaluator.CVAR_DAY_OF_YEAR,
            BoolEvaluator.CVAR_DAY_OF_YEAR_GMT
        };
    }

    public boolean getAttributeValue(EvalSession session, String attributeName)
        throws BadParameterException, ArmeRuntimeException
    {
        // Pattern D counts January 1 as day 1, so February 1 gives 32; no zero padding is added.
        return BuiltInAttributeRetriever.store(session, attributeName,
            BuiltInAttributeRetriever.now("D", attributeName));
    }
}
