/*
 * Computes the whole seconds or whole minutes elapsed since the epoch from the system clock and
 * stores the count as a decimal string.
 */
package com.bea.security.providers.authorization.asi.ARME.evaluator;

import com.bea.security.providers.authorization.asi.ARME.exceptions.ArmeRuntimeException;
import com.jalrazo.BadParameterException;

/**
 * Retrieves the seconds and minutes elapsed since the epoch.
 */
public class EpochAttributeRetrieverImpl implements BuiltInAttributeRetriever {

    public String[] getHandledAttributeNames() {
        return new String[] {
            BoolEvaluator.CVAR_SECOND_OF_EPOCH,
            BoolEvaluator.CVAR_MINUTE_OF_EPOCH
        };
    }

    public boolean getAttributeValue(EvalSession session, String attributeName)
        throws BadParameterException, ArmeRuntimeException
    {
        long millis = System.currentTimeMillis();
        // Only the exact second-of-epoch name gets seconds; any other name gets minutes. Integer
        // division truncates, so 125999 ms gives 125 seconds and 2 minutes. No time zone affects
        // the value.
        long value = BoolEvaluator.CVAR_SECOND_OF_EPOCH.equals(attributeName) ? millis / 1000 : millis / 60000;
        return BuiltInAttributeRetriever.store(session, attributeName, String.valueOf(value));
    }
}
