/*
 * Orders three argument values with the base class's compare and wraps a boolean with result,
 * after the shared validate check.
 */
package com.bea.security.providers.authorization.asi.ARME.evaluator;

import com.bea.security.providers.authorization.asi.ARME.exceptions.ArmeBoolEvalInternalException;
import com.bea.security.providers.authorization.asi.ARME.exceptions.ArmeRuntimeException;
import com.jalrazo.BadParameterException;

import oracle.security.jps.service.policystore.info.DataType;

/**
 * Implements the range built-ins: a value lies within a range (category RANGE_IN_FUNCTIONS).
 */
public class RangeInEvaluationFunction
                extends BaseEvaluationFunction
                implements BuiltInEvaluationFunction
{
    /**
     * True when the value (first argument) lies between the low and high bounds (second and third
     * arguments), both included. A high bound before the low one lies in the next day: the range
     * then crosses midnight.
     */
    public ValueHolder evaluate(ValueHolder[] args, String funcName)
        throws ArmeRuntimeException, BadParameterException, ArmeBoolEvalInternalException
    {
        validate(args, funcName);
        DataType value = args[0].getValue();
        DataType low = args[1].getValue();
        DataType high = args[2].getValue();
        // compare(a, b) <= 0 means a comes no later than b; both bounds are included.
        boolean fromLow = compare(low, value) <= 0;
        boolean toHigh = compare(value, high) <= 0;
        // Example with low 10 and high 3, a range that wraps: value 12 passes fromLow and gives
        // true, while value 5 fails both tests and gives false. When low equals high, only that
        // one value passes.
        return result(compare(low, high) <= 0 ? fromLow && toHigh : fromLow || toHigh);
    }
}
