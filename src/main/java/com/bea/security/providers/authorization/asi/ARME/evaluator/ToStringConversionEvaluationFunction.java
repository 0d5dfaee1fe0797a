/*
 * Converts one typed value to an OpssString for the to-string conversion built-ins; validate
 * checks the arguments first, and then the value's own toString supplies the text.
 */
package com.bea.security.providers.authorization.asi.ARME.evaluator;

import com.bea.security.providers.authorization.asi.ARME.exceptions.ArmeBoolEvalInternalException;
import com.bea.security.providers.authorization.asi.ARME.exceptions.ArmeRuntimeException;
import com.jalrazo.BadParameterException;

import oracle.security.jps.service.policystore.info.OpssString;

/**
 * Implements the typed-value-to-string conversion built-ins (category
 * TO_STRING_CONVERSION_FUNCTION).
 */
public class ToStringConversionEvaluationFunction
                extends BaseEvaluationFunction
                implements BuiltInEvaluationFunction
{
    /**
     * The value's lexical form as an OpssString; the catalog fixes the value's type.
     */
    public ValueHolder evaluate(ValueHolder[] args, String funcName)
        throws ArmeRuntimeException, BadParameterException, ArmeBoolEvalInternalException
    {
        validate(args, funcName);
        // Only the first argument is read, and the result text is whatever that DataType's
        // toString prints, so its format follows the value's class.
        return result(new OpssString(args[0].getValue().toString()));
    }
}
