/*
 * Evaluates the strict greater-than built-in functions: it validates the arguments, matches the
 * name against this category and lets the sign of the shared comparison decide.
 */
package com.bea.security.providers.authorization.asi.ARME.evaluator;

import com.bea.security.providers.authorization.asi.ARME.exceptions.ArmeBoolEvalInternalException;
import com.bea.security.providers.authorization.asi.ARME.exceptions.ArmeRuntimeException;
import com.jalrazo.BadParameterException;

import oracle.security.jps.service.policystore.info.BuiltInFunctionsHandler.GreaterThanFunctions;

/**
 * Implements the strict greater-than built-ins (category GREATER_THAN_COMPARISON_FUNCTION).
 */
public class GreaterThanEvaluationFunction
                extends BaseEvaluationFunction
                implements BuiltInEvaluationFunction
{
    /**
     * funcName must be a GreaterThanFunctions constant name; the first argument is compared with
     * the second, as the less-than functions compare them.
     */
    public ValueHolder evaluate(ValueHolder[] args, String funcName)
        throws ArmeRuntimeException, BadParameterException, ArmeBoolEvalInternalException
    {
        // The arguments are checked before the name is matched, so argument errors surface first.
        validate(args, funcName);
        function(GreaterThanFunctions.class, funcName);
        // The test is strict, so a zero comparison gives false, as it does for arguments that
        // compare ranks equal.
        return result(compare(args[0].getValue(), args[1].getValue()) > 0);
    }
}
