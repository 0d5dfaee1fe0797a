/*
 * Formats the current day of the month and stores it under the attribute name, in GMT or local
 * time as the name selects.
 */
package com.bea.security.providers.authorization.asi.ARME.evaluator;

import com.bea.security.providers.authorization.asi.ARME.exceptions.ArmeRuntimeException;
import com.jalrazo.BadParameterException;

/**
 * Retrieves the current day of the month (1..31), local and GMT.
 */
public class DayOfMonthAttributeRetrieverImpl implements BuiltInAttributeRetriever {

    public String[] getHandledAttributeNames() {
        return new String[] {
            BoolEvaluator.CVAR_DAY_OF_MONTH,
            BoolEvaluator.CVAR_DAY_OF_MONTH_GMT
        };
    }

    public boolean getAttributeValue(EvalSession session, String attributeName)
        throws BadParameterException, ArmeRuntimeException
    {
        // Pattern d adds no leading zero, so the fifth day of a month is stored as 5, not 05.
        return BuiltInAttributeRetriever.store(session, attributeName,
            BuiltInAttributeRetriever.now("d", attributeName));
    }
}
