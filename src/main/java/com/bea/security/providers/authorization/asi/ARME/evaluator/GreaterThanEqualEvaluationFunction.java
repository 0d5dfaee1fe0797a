package com.bea.security.providers.authorization.asi.ARME.evaluator;

import com.bea.security.providers.authorization.asi.ARME.exceptions.ArmeBoolEvalInternalException;
import com.bea.security.providers.authorization.asi.ARME.exceptions.ArmeRuntimeException;
import com.jalrazo.BadParameterException;

/**
 * Implements the greater-than-or-equal built-ins (category GREATER_THAN_EQUAL_COMPARISON_FUNCTION).
 */
public class GreaterThanEqualEvaluationFunction
                extends BaseEvaluationFunction
                implements BuiltInEvaluationFunction
{
    public ValueHolder evaluate(ValueHolder[] args, String funcName)
        throws ArmeRuntimeException, BadParameterException, ArmeBoolEvalInternalException
    {
        throw new UnsupportedOperationException("unwritten");
    }
}
