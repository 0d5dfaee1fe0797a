package com.bea.security.providers.authorization.asi.ARME.evaluator;

import com.bea.security.providers.authorization.asi.ARME.exceptions.ArmeBoolEvalInternalException;
import com.bea.security.providers.authorization.asi.ARME.exceptions.ArmeRuntimeException;
import com.jalrazo.BadParameterException;

/**
 * Implements the logical built-ins other than the AND, OR and NOT that BoolEvaluator evaluates
 * inline (category LOGICAL_FUNCTION).
 */
public class LogicalEvaluationFunction
                extends BaseEvaluationFunction
                implements BuiltInEvaluationFunction
{
    public ValueHolder evaluate(ValueHolder[] args, String funcName)
        throws ArmeRuntimeException, BadParameterException, ArmeBoolEvalInternalException
    {
        throw new UnsupportedOperationException("unwritten");
    }
}
