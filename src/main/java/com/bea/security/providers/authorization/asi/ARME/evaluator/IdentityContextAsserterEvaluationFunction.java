package com.bea.security.providers.authorization.asi.ARME.evaluator;

import com.bea.security.providers.authorization.asi.ARME.exceptions.ArmeBoolEvalInternalException;
import com.bea.security.providers.authorization.asi.ARME.exceptions.ArmeRuntimeException;
import com.bea.security.providers.authorization.asi.ARME.exceptions.CredvarException;
import com.jalrazo.BadParameterException;

import java.util.Map;

import javax.security.auth.Subject;

import weblogic.security.service.ContextHandler;
import weblogic.security.spi.Resource;

/**
 * Implements the runtime identity-context asserter built-ins (category
 * RUNTIME_ID_ASSERTER_FUNCTION), the counterpart of IdentityContextRetrieverEvaluationFunction.
 */
public class IdentityContextAsserterEvaluationFunction extends ExtendedEvaluationFunction
{
    public ValueHolder evaluate(String funcName, RequestHandle requestHandle, ValueHolder[] args,
                                Subject subject, Map roles, Resource resource,
                                ContextHandler contextHandler)
        throws ArmeRuntimeException, BadParameterException, CredvarException, ArmeBoolEvalInternalException
    {
        throw new UnsupportedOperationException("unwritten");
    }
}
