/*
 * Stores the current minute under whichever of the two handled names is requested, by formatting
 * the current time with the pattern "m" through BuiltInAttributeRetriever.now.
 */
package com.bea.security.providers.authorization.asi.ARME.evaluator;

import com.bea.security.providers.authorization.asi.ARME.exceptions.ArmeRuntimeException;
import com.jalrazo.BadParameterException;

/**
 * Retrieves the current minute (0..59), local and GMT.
 */
public class MinuteAttributeRetrieverImpl implements BuiltInAttributeRetriever {

    public String[] getHandledAttributeNames() {
        return new String[] {
            BoolEvaluator.CVAR_MINUTE,
            BoolEvaluator.CVAR_MINUTE_GMT
        };
    }

    public boolean getAttributeValue(EvalSession session, String attributeName)
        throws BadParameterException, ArmeRuntimeException
    {
        // The requested name is passed both to now and to store, so each of the two names gets its
        // own value, and the caller receives store's result.
        return BuiltInAttributeRetriever.store(session, attributeName,
            BuiltInAttributeRetriever.now("m", attributeName));
    }
}
