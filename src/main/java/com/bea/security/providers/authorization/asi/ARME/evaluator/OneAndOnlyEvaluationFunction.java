package com.bea.security.providers.authorization.asi.ARME.evaluator;

import com.bea.security.providers.authorization.asi.ARME.exceptions.ArmeBoolEvalInternalException;
import com.bea.security.providers.authorization.asi.ARME.exceptions.ArmeRuntimeException;
import com.jalrazo.BadParameterException;

/**
 * Implements the type-one-and-only built-ins: a bag of exactly one element gives that element
 * (category TYPE_ONE_AND_ONLY_FUNCTION).
 */
public class OneAndOnlyEvaluationFunction
                extends BaseEvaluationFunction
                implements BuiltInEvaluationFunction
{
    public ValueHolder evaluate(ValueHolder[] args, String funcName)
        throws ArmeRuntimeException, BadParameterException, ArmeBoolEvalInternalException
    {
        throw new UnsupportedOperationException("unwritten");
    }
}
