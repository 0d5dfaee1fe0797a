package com.bea.security.providers.authorization.asi.ARME.evaluator;

import com.bea.security.providers.authorization.asi.ARME.exceptions.ArmeBoolEvalInternalException;
import com.bea.security.providers.authorization.asi.ARME.exceptions.ArmeRuntimeException;
import com.jalrazo.BadParameterException;

/**
 * Implements the integer and double arithmetic built-ins (category ARITHMETIC_FUNCTION).
 */
public class ArithmeticEvaluationFunction
                extends BaseEvaluationFunction
                implements BuiltInEvaluationFunction
{
    public ValueHolder evaluate(ValueHolder[] args, String funcName)
        throws ArmeRuntimeException, BadParameterException, ArmeBoolEvalInternalException
    {
        throw new UnsupportedOperationException("unwritten");
    }
}
