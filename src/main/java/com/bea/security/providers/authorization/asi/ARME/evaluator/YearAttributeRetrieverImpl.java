/*
 * Supplies the current year, local and GMT, as four-digit text from BuiltInAttributeRetriever.now
 * with the pattern yyyy, stored in the session under the requested name.
 */
package com.bea.security.providers.authorization.asi.ARME.evaluator;

import com.bea.security.providers.authorization.asi.ARME.exceptions.ArmeRuntimeException;
import com.jalrazo.BadParameterException;

/**
 * Retrieves the current year, local and GMT.
 */
public class YearAttributeRetrieverImpl implements BuiltInAttributeRetriever {

    public String[] getHandledAttributeNames() {
        return new String[] {
            BoolEvaluator.CVAR_YEAR,
            BoolEvaluator.CVAR_YEAR_GMT
        };
    }

    public boolean getAttributeValue(EvalSession session, String attributeName)
        throws BadParameterException, ArmeRuntimeException
    {
        // The year is stored as text and not converted to a number, unlike the time24 value.
        return BuiltInAttributeRetriever.store(session, attributeName,
            BuiltInAttributeRetriever.now("yyyy", attributeName));
    }
}
