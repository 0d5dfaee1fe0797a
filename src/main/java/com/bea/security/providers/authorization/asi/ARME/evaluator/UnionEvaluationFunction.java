/*
 * Merges any number of bags into one list of distinct values for the type-union built-ins, after
 * validate has checked the arguments.
 */
package com.bea.security.providers.authorization.asi.ARME.evaluator;

import com.bea.security.providers.authorization.asi.ARME.exceptions.ArmeBoolEvalInternalException;
import com.bea.security.providers.authorization.asi.ARME.exceptions.ArmeRuntimeException;
import com.jalrazo.BadParameterException;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

import oracle.security.jps.service.policystore.info.DataType;

/**
 * Implements the type-union built-ins (category TYPE_UNION_FUNCTION).
 */
public class UnionEvaluationFunction
                extends BaseEvaluationFunction
                implements BuiltInEvaluationFunction
{
    /**
     * A new collection of the distinct values of all the bags, in the order first met.
     */
    public ValueHolder evaluate(ValueHolder[] args, String funcName)
        throws ArmeRuntimeException, BadParameterException, ArmeBoolEvalInternalException
    {
        validate(args, funcName);
        // LinkedHashSet drops duplicates by equals and hashCode and keeps the order in which
        // values are first met; e.g. bags [a, b] and [b, c] give [a, b, c].
        Set<DataType> values = new LinkedHashSet<DataType>();
        for (ValueHolder arg : args) {
            values.addAll(list(arg));
        }
        // The set is copied into an ArrayList so the result is a list.
        return result(new ArrayList<DataType>(values));
    }
}
