/*
 * Validates two bag arguments against the catalog and returns whether they overlap as an
 * OpssBoolean result.
 */
package com.bea.security.providers.authorization.asi.ARME.evaluator;

import com.bea.security.providers.authorization.asi.ARME.exceptions.ArmeBoolEvalInternalException;
import com.bea.security.providers.authorization.asi.ARME.exceptions.ArmeRuntimeException;
import com.jalrazo.BadParameterException;

import java.util.Collections;

/**
 * Implements the type-at-least-one-member-of built-ins (category
 * TYPE_AT_LEAST_ONE_MEMBER_FUNCTION).
 */
public class AtLeastOneMemberEvaluationFunction
                extends BaseEvaluationFunction
                implements BuiltInEvaluationFunction
{
    /**
     * True when some value of the first bag is in the second; values match by equals.
     */
    public ValueHolder evaluate(ValueHolder[] args, String funcName)
        throws ArmeRuntimeException, BadParameterException, ArmeBoolEvalInternalException
    {
        validate(args, funcName);
        // Collections.disjoint is true when the bags share no element, so an empty or list-less
        // bag gives false. Example: {1,2} and {2,5} share 2, giving true.
        return result(!Collections.disjoint(list(args[0]), list(args[1])));
    }
}
