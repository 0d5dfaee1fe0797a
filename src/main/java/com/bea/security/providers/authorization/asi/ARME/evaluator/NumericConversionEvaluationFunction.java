/*
 * Converts the single argument between OpssDouble and OpssInteger after the shared validate check
 * and wraps the converted value with result. The argument's runtime type alone picks the
 * direction.
 */
package com.bea.security.providers.authorization.asi.ARME.evaluator;

import com.bea.security.providers.authorization.asi.ARME.exceptions.ArmeBoolEvalInternalException;
import com.bea.security.providers.authorization.asi.ARME.exceptions.ArmeRuntimeException;
import com.jalrazo.BadParameterException;

import oracle.security.jps.service.policystore.info.OpssDouble;
import oracle.security.jps.service.policystore.info.OpssInteger;

/**
 * Implements the double/integer conversion built-ins (category NUMERIC_CONVERSION_FUNCTION).
 */
public class NumericConversionEvaluationFunction
                extends BaseEvaluationFunction
                implements BuiltInEvaluationFunction
{
    /**
     * A double becomes an integer by truncation toward zero, an integer becomes a double; the
     * catalog fixes which of the two the function takes.
     */
    public ValueHolder evaluate(ValueHolder[] args, String funcName)
        throws ArmeRuntimeException, BadParameterException, ArmeBoolEvalInternalException
    {
        validate(args, funcName);
        if (args[0].getValue() instanceof OpssDouble) {
            // Java narrowing truncates toward zero: 2.9 gives 2 and -2.9 gives -2. A value beyond
            // the int range becomes Integer.MAX_VALUE or MIN_VALUE, and NaN becomes 0.
            return result(new OpssInteger((int) ((OpssDouble) args[0].getValue()).doubleValue()));
        }
        // Anything that is not an OpssDouble is cast to OpssInteger. Widening an int to a double
        // is exact, so 7 gives 7.0.
        return result(new OpssDouble(((OpssInteger) args[0].getValue()).intValue()));
    }
}
