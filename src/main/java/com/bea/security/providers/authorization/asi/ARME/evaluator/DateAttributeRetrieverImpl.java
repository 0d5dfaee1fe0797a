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
        throw new UnsupportedOperationException("unwritten");
    }
}
