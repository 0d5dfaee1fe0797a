/*
 * Stores the current month under whichever of the two handled names is requested, by formatting
 * the current time with BoolEvaluator.ARME_MONTH_FORMAT through BuiltInAttributeRetriever.now.
 */
package com.bea.security.providers.authorization.asi.ARME.evaluator;

import com.bea.security.providers.authorization.asi.ARME.exceptions.ArmeRuntimeException;
import com.jalrazo.BadParameterException;

/**
 * Retrieves the current month by name, local and GMT.
 */
public class MonthAttributeRetrieverImpl implements BuiltInAttributeRetriever {

    public String[] getHandledAttributeNames() {
        return new String[] {
            BoolEvaluator.CVAR_MONTH,
            BoolEvaluator.CVAR_MONTH_GMT
        };
    }

    public boolean getAttributeValue(EvalSession session, String attributeName)
        throws BadParameterException, ArmeRuntimeException
    {
        // The same name picks the time source in now and the key in store, so the local and GMT
        // values never overwrite each other.
        return BuiltInAttributeRetriever.store(session, attributeName,
            BuiltInAttributeRetriever.now(BoolEvaluator.ARME_MONTH_FORMAT, attributeName));
    }
}
