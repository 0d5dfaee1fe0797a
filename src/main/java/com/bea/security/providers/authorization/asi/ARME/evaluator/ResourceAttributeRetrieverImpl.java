package com.bea.security.providers.authorization.asi.ARME.evaluator;

import com.bea.security.providers.authorization.asi.ARME.exceptions.ArmeRuntimeException;
import com.jalrazo.BadParameterException;

/**
 * Retrieves the requested resource's name, type, qualified and relative name, and its application.
 */
public class ResourceAttributeRetrieverImpl implements BuiltInAttributeRetriever {

    public String[] getHandledAttributeNames() {
        return new String[] {
            "SYS_OBJ",
            "SYS_OBJ_TYPE",
            "SYS_OBJ_Q",
            "SYS_OBJ_REL",
            "SYS_APP",
            "SYS_APP_Q"
        };
    }

    public boolean getAttributeValue(EvalSession session, String attributeName)
        throws BadParameterException, ArmeRuntimeException
    {
        throw new UnsupportedOperationException("unwritten");
    }
}
