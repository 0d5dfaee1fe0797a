package com.bea.security.providers.authorization.asi.ARME.evaluator;

import com.bea.security.providers.authorization.asi.ARME.exceptions.ArmeBoolEvalInternalException;
import com.bea.security.providers.authorization.asi.ARME.exceptions.ArmeRuntimeException;
import com.jalrazo.BadParameterException;

/**
 * Implements the type-at-least-one-member-of built-ins (category
 * TYPE_AT_LEAST_ONE_MEMBER_FUNCTION).
 */
public class AtLeastOneMemberEvaluationFunction
                extends BaseEvaluationFunction
                implements BuiltInEvaluationFunction
{
    public ValueHolder evaluate(ValueHolder[] args, String funcName)
        throws ArmeRuntimeException, BadParameterException, ArmeBoolEvalInternalException
    {
        throw new UnsupportedOperationException("unwritten");
    }
}
