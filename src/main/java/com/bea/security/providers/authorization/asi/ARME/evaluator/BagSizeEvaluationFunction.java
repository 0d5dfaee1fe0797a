/*
 * Validates its single bag argument and wraps the bag's element count in an OpssInteger result.
 */
package com.bea.security.providers.authorization.asi.ARME.evaluator;

import com.bea.security.providers.authorization.asi.ARME.exceptions.ArmeBoolEvalInternalException;
import com.bea.security.providers.authorization.asi.ARME.exceptions.ArmeRuntimeException;
import com.jalrazo.BadParameterException;

import oracle.security.jps.service.policystore.info.OpssInteger;

/**
 * Implements the type-bag-size built-ins (category TYPE_BAG_SIZE_FUNCTION).
 */
public class BagSizeEvaluationFunction
                extends BaseEvaluationFunction
                implements BuiltInEvaluationFunction
{
    /**
     * The number of values in the bag, duplicates included, as an OpssInteger.
     */
    public ValueHolder evaluate(ValueHolder[] args, String funcName)
        throws ArmeRuntimeException, BadParameterException, ArmeBoolEvalInternalException
    {
        validate(args, funcName);
        // A holder without a list counts as empty, so the result is 0 rather than an error; the
        // bag {a,a,b} gives 3.
        return result(new OpssInteger(list(args[0]).size()));
    }
}
