package com.bea.security.providers.authorization.asi.ARME.evaluator;

import com.bea.security.providers.authorization.asi.ARME.exceptions.ArmeRuntimeException;
import com.jalrazo.BadParameterException;

/**
 * A built-in attribute retriever. BoolEvaluator registers it under every name that
 * getHandledAttributeNames reports at install time. getAttributeValue stores the value in the
 * session and returns true, or returns false when it cannot compute the attribute.
 */
public interface BuiltInAttributeRetriever {

    String[] getHandledAttributeNames();

    boolean getAttributeValue(EvalSession session, String attributeName)
        throws BadParameterException, ArmeRuntimeException;
}
