/*
 * Evaluates logical built-in functions over boolean arguments that are already computed. It counts
 * how many arguments are true and then decides according to the function; n-of also reads its
 * threshold from the first argument.
 */
package com.bea.security.providers.authorization.asi.ARME.evaluator;

import com.bea.security.providers.authorization.asi.ARME.exceptions.ArmeBoolEvalInternalException;
import com.bea.security.providers.authorization.asi.ARME.exceptions.ArmeRuntimeException;
import com.jalrazo.BadParameterException;

import oracle.security.jps.service.policystore.info.BuiltInFunctionsHandler.LogicalFunctions;
import oracle.security.jps.service.policystore.info.OpssBoolean;
import oracle.security.jps.service.policystore.info.OpssInteger;

/**
 * Implements the logical built-ins other than the AND, OR and NOT that BoolEvaluator evaluates
 * inline (category LOGICAL_FUNCTION).
 */
public class LogicalEvaluationFunction
                extends BaseEvaluationFunction
                implements BuiltInEvaluationFunction
{
    /**
     * The boolean arguments are already computed, so all are counted: n-of is true when at least
     * n (its integer first argument) of the others are true, and n above their number is a
     * BadParameterException. AND, OR and NOT come here only when applied by a higher-order
     * function.
     */
    public ValueHolder evaluate(ValueHolder[] args, String funcName)
        throws ArmeRuntimeException, BadParameterException, ArmeBoolEvalInternalException
    {
        validate(args, funcName);
        LogicalFunctions func = function(LogicalFunctions.class, funcName);
        // For n-of the first argument is the threshold, not a boolean, so counting starts after
        // it.
        int first = func == LogicalFunctions.N_OF ? 1 : 0;
        int trues = 0;
        for (int i = first; i < args.length; i++) {
            // Every counted argument must hold an OpssBoolean, and all of them are counted without
            // short-circuiting.
            trues += ((OpssBoolean) args[i].getValue()).booleanValue() ? 1 : 0;
        }
        switch (func) {
        case AND:
            // Counting began at index 0 for AND, so every argument must be true. NOT is true only
            // when no argument is true, which for a single argument is plain negation.
            return result(trues == args.length);
        case OR:
            return result(trues > 0);
        case NOT:
            return result(trues == 0);
        default:
            // Example: the arguments 2, true, false, true give 2 trues among 3 booleans, so the
            // result is true. A threshold of 4 exceeds 3 and throws instead.
            int n = ((OpssInteger) args[0].getValue()).intValue();
            if (n > args.length - 1) {
                throw new BadParameterException(funcName + ": " + n + " of " + (args.length - 1) + " arguments");
            }
            return result(trues >= n);
        }
    }
}
