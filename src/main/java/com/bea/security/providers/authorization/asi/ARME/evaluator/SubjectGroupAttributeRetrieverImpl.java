package com.bea.security.providers.authorization.asi.ARME.evaluator;

import com.bea.security.providers.authorization.asi.ARME.exceptions.ArmeRuntimeException;
import com.jalrazo.BadParameterException;

/**
 * Retrieves the groups of the request's subject, plain and qualified.
 */
public class SubjectGroupAttributeRetrieverImpl implements BuiltInAttributeRetriever {

    public String[] getHandledAttributeNames() {
        return new String[] {
            "SYS_IN_SUBJECTGROUPS",
            "SYS_IN_SUBJECTGROUPS_Q",
            "SYS_SUBJECTGROUPS",
            "SYS_SUBJECTGROUPS_Q",
            "SYS_ASI_SUBJECTGROUPS",
            "SYS_ASI_SUBJECTGROUPS_Q"
        };
    }

    public boolean getAttributeValue(EvalSession session, String attributeName)
        throws BadParameterException, ArmeRuntimeException
    {
        throw new UnsupportedOperationException("unwritten");
    }
}
