/*
 * Supplies the time24 built-in attributes, local and GMT, by formatting the current time as HHmm
 * with BuiltInAttributeRetriever.now and storing the result in the session.
 */
package com.bea.security.providers.authorization.asi.ARME.evaluator;

import com.bea.security.providers.authorization.asi.ARME.exceptions.ArmeRuntimeException;
import com.jalrazo.BadParameterException;

/**
 * Retrieves the current time on the 24-hour clock, local and GMT.
 */
public class Time24AttributeRetrieverImpl implements BuiltInAttributeRetriever {

    public String[] getHandledAttributeNames() {
        return new String[] {
            BoolEvaluator.CVAR_TIME24,
            BoolEvaluator.CVAR_TIME24_GMT
        };
    }

    /**
     * Integer.parseInt drops leading zeros, so at 00:05 the stored text is 5 rather than 0005.
     */
    public boolean getAttributeValue(EvalSession session, String attributeName)
        throws BadParameterException, ArmeRuntimeException
    {
        // the 24-hour clock as the number hhmm, e.g. 930 for 09:30
        return BuiltInAttributeRetriever.store(session, attributeName,
            String.valueOf(Integer.parseInt(BuiltInAttributeRetriever.now("HHmm", attributeName))));
    }
}
