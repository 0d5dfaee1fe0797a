/*
 * Supplies the time-of-day built-in attributes, local and GMT, as the current time formatted with
 * ARME_TIME_OF_DAY_FORMAT and stored in the session under the requested name.
 */
package com.bea.security.providers.authorization.asi.ARME.evaluator;

import com.bea.security.providers.authorization.asi.ARME.exceptions.ArmeRuntimeException;
import com.jalrazo.BadParameterException;

/**
 * Retrieves the current time of day, local and GMT.
 */
public class TimeOfDayAttributeRetrieverImpl implements BuiltInAttributeRetriever {

    public String[] getHandledAttributeNames() {
        return new String[] {
            BoolEvaluator.CVAR_TIME_OF_DAY,
            BoolEvaluator.CVAR_TIME_OF_DAY_GMT
        };
    }

    public boolean getAttributeValue(EvalSession session, String attributeName)
        throws BadParameterException, ArmeRuntimeException
    {
        // Unlike the time24 retriever, the formatted text is stored as is, leading zeros included.
        return BuiltInAttributeRetriever.store(session, attributeName,
            BuiltInAttributeRetriever.now(BoolEvaluator.ARME_TIME_OF_DAY_FORMAT, attributeName));
    }
}
