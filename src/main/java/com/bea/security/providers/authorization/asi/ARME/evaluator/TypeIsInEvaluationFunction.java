/*
 * Tests whether one value is a member of a bag for the type-is-in built-ins; the function name
 * routes the ip-address variant to a separate evaluator, and all other names go through validate
 * and an equals-based contains.
 */
package com.bea.security.providers.authorization.asi.ARME.evaluator;

import com.bea.security.providers.authorization.asi.ARME.exceptions.ArmeBoolEvalInternalException;
import com.bea.security.providers.authorization.asi.ARME.exceptions.ArmeRuntimeException;
import com.jalrazo.BadParameterException;

import oracle.security.jps.service.policystore.info.BuiltInFunctionsHandler.TypeIsInFunctions;

/**
 * Implements the type-is-in built-ins: a single value is a member of a bag (category
 * TYPE_IS_IN_EXISTENCE_FUNCTION).
 */
public class TypeIsInEvaluationFunction
                extends BaseEvaluationFunction
                implements BuiltInEvaluationFunction
{
    /**
     * One evaluator per instance, reused for every IP_ADDRESS_IS_IN call.
     */
    private final IpEvaluationFunctionImpl ipEvaluator = new IpEvaluationFunctionImpl();

    /**
     * True when the bag (second argument) holds the value (first argument); values match by
     * equals. The ip-address function is computed by IpEvaluationFunctionImpl.
     */
    public ValueHolder evaluate(ValueHolder[] args, String funcName)
        throws ArmeRuntimeException, BadParameterException, ArmeBoolEvalInternalException
    {
        // The name test comes before validate, so IP_ADDRESS_IS_IN arguments skip this class's
        // validation and go straight to IpEvaluationFunctionImpl.
        if (TypeIsInFunctions.IP_ADDRESS_IS_IN.name().equals(funcName)) {
            return result(ipEvaluator.evaluate(args, funcName));
        }
        validate(args, funcName);
        return result(list(args[1]).contains(args[0].getValue()));
    }
}
