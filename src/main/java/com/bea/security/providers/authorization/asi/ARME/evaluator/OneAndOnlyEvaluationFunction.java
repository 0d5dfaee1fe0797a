/*
 * Unwraps a bag argument into a list through the base class's list helper and returns its only
 * element through result, after the shared validate check.
 */
package com.bea.security.providers.authorization.asi.ARME.evaluator;

import com.bea.security.providers.authorization.asi.ARME.exceptions.ArmeBoolEvalInternalException;
import com.bea.security.providers.authorization.asi.ARME.exceptions.ArmeRuntimeException;
import com.jalrazo.BadParameterException;

import java.util.List;

import oracle.security.jps.service.policystore.info.DataType;

/**
 * Implements the type-one-and-only built-ins: a bag of exactly one element gives that element
 * (category TYPE_ONE_AND_ONLY_FUNCTION).
 */
public class OneAndOnlyEvaluationFunction
                extends BaseEvaluationFunction
                implements BuiltInEvaluationFunction
{
    /**
     * Any other number of values is an error: BadParameterException.
     */
    public ValueHolder evaluate(ValueHolder[] args, String funcName)
        throws ArmeRuntimeException, BadParameterException, ArmeBoolEvalInternalException
    {
        validate(args, funcName);
        List<? extends DataType> values = list(args[0]);
        // Both an empty bag and a bag of two or more are rejected. For example, an empty bag
        // passed to a function named f gives the message "f expects a bag of one value, passed in
        // 0".
        if (values.size() != 1) {
            throw new BadParameterException(funcName + " expects a bag of one value, passed in " + values.size());
        }
        return result(values.get(0));
    }
}
