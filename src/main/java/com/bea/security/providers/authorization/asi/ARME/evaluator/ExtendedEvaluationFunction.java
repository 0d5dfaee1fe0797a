/*
 * Base for built-in functions that need request data beyond their arguments. Subclasses implement
 * the seven-argument evaluate, and the two-argument form required by BuiltInEvaluationFunction
 * forwards to it without a request, so both call paths end in the same code.
 */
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
 * A built-in evaluator that also needs the request: BoolEvaluator calls it with the function
 * name, the session and the request's subject, roles, resource and context handler.
 */
public abstract class ExtendedEvaluationFunction
                extends BaseEvaluationFunction
                implements BuiltInEvaluationFunction
{
    /**
     * The function name lets one subclass serve several functions. When the call comes through the
     * two-argument form, the handle, subject, roles, resource and context handler all arrive as
     * null.
     */
    public abstract ValueHolder evaluate(String funcName, RequestHandle requestHandle, ValueHolder[] args,
                                         Subject subject, Map roles, Resource resource,
                                         ContextHandler contextHandler)
        throws ArmeRuntimeException, BadParameterException, CredvarException, ArmeBoolEvalInternalException;

    /**
     * BoolEvaluator always uses the request form for these evaluators; a function applied by a
     * higher-order function comes here and runs without a request (null handle and context).
     */
    public ValueHolder evaluate(ValueHolder[] args, String funcName)
        throws ArmeRuntimeException, BadParameterException, ArmeBoolEvalInternalException
    {
        try {
            return evaluate(funcName, null, args, null, null, null, null);
        } catch (CredvarException ex) {
            // The two-argument signature cannot throw CredvarException, so the exception is
            // rewrapped and its message and reason are kept.
            throw new ArmeBoolEvalInternalException(ex.getMessage(), ex.getReason());
        }
    }
}
