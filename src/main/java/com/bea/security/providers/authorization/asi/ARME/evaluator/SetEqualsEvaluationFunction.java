/*
 * Evaluates set equality of two bags by mutual containment of the lists the base class builds from
 * each argument.
 */
package com.bea.security.providers.authorization.asi.ARME.evaluator;

import com.bea.security.providers.authorization.asi.ARME.exceptions.ArmeBoolEvalInternalException;
import com.bea.security.providers.authorization.asi.ARME.exceptions.ArmeRuntimeException;
import com.jalrazo.BadParameterException;

/**
 * Implements the type-set-equals built-ins (category TYPE_SET_EQUALS_FUNCTION).
 */
public class SetEqualsEvaluationFunction
                extends BaseEvaluationFunction
                implements BuiltInEvaluationFunction
{
    /**
     * True when each bag is a subset of the other, so that both hold the same distinct values.
     */
    public ValueHolder evaluate(ValueHolder[] args, String funcName)
        throws ArmeRuntimeException, BadParameterException, ArmeBoolEvalInternalException
    {
        validate(args, funcName);
        // Containment ignores counts and order, so [a, a, b] and [b, a] are equal. [a] against [a,
        // b] passes the first test and fails the second.
        return result(list(args[1]).containsAll(list(args[0])) && list(args[0]).containsAll(list(args[1])));
    }
}
