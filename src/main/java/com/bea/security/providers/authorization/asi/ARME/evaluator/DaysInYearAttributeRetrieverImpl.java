/*
 * Stores the number of days in the current year as a decimal string, using the calendar that now
 * returns for the attribute name.
 */
package com.bea.security.providers.authorization.asi.ARME.evaluator;

import com.bea.security.providers.authorization.asi.ARME.exceptions.ArmeRuntimeException;
import com.jalrazo.BadParameterException;

import java.util.Calendar;

/**
 * Retrieves the number of days in the current year.
 */
public class DaysInYearAttributeRetrieverImpl implements BuiltInAttributeRetriever {

    public String[] getHandledAttributeNames() {
        return new String[] {
            BoolEvaluator.CVAR_DAYS_IN_YEAR
        };
    }

    public boolean getAttributeValue(EvalSession session, String attributeName)
        throws BadParameterException, ArmeRuntimeException
    {
        // getActualMaximum on the day of the year gives 366 in a leap year and 365 otherwise, so
        // only those two strings are ever stored.
        return BuiltInAttributeRetriever.store(session, attributeName,
            String.valueOf(BuiltInAttributeRetriever.now(attributeName).getActualMaximum(Calendar.DAY_OF_YEAR)));
    }
}
