/*
 * Formats the current hour of the day and stores it under the attribute name, in GMT when the name
 * calls for it and in local time otherwise.
 */
package com.bea.security.providers.authorization.asi.ARME.evaluator;

import com.bea.security.providers.authorization.asi.ARME.exceptions.ArmeRuntimeException;
import com.jalrazo.BadParameterException;

/**
 * Retrieves the current hour (0..23), local and GMT.
 */
public class HourAttributeRetrieverImpl implements BuiltInAttributeRetriever {

    public String[] getHandledAttributeNames() {
        return new String[] {
            BoolEvaluator.CVAR_HOUR,
            BoolEvaluator.CVAR_HOUR_GMT
        };
    }

    public boolean getAttributeValue(EvalSession session, String attributeName)
        throws BadParameterException, ArmeRuntimeException
    {
        // Pattern H is the 24-hour clock without padding, so 9 p.m. gives 21 and 9 a.m. gives 9.
        return BuiltInAttributeRetriever.store(session, attributeName,
            BuiltInAttributeRetriever.now("H", attributeName));
    }
}
