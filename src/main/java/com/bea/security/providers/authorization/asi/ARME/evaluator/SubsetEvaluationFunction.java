/*
 * Decides whether one bag of values is a subset of another for the type-subset built-ins, after
 * validate has checked the arguments.
 */
package com.bea.security.providers.authorization.asi.ARME.evaluator;

import com.bea.security.providers.authorization.asi.ARME.exceptions.ArmeBoolEvalInternalException;
import com.bea.security.providers.authorization.asi.ARME.exceptions.ArmeRuntimeException;
import com.jalrazo.BadParameterException;

/**
 * Implements the type-subset built-ins (category TYPE_SUBSET_FUNCTION).
 */
public class SubsetEvaluationFunction
                extends BaseEvaluationFunction
                implements BuiltInEvaluationFunction
{
    /**
     * True when every value of the first bag is in the second; duplicates do not count.
     */
    public ValueHolder evaluate(ValueHolder[] args, String funcName)
        throws ArmeRuntimeException, BadParameterException, ArmeBoolEvalInternalException
    {
        validate(args, funcName);
        // containsAll tests each element of args[0] against args[1] by equals, so [a, a] is a
        // subset of [a], and an empty first bag always is.
        return result(list(args[1]).containsAll(list(args[0])));
    }
}
