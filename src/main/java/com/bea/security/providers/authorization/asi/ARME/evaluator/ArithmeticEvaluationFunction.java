/*
 * Dispatches an arithmetic built-in by name: validate checks the arguments against the catalog,
 * function maps the name to an ArithmeticFunctions constant, and the switch computes an
 * OpssInteger or OpssDouble that result wraps. The integer and real helpers unwrap each
 * ValueHolder's single value by casting.
 */
package com.bea.security.providers.authorization.asi.ARME.evaluator;

import com.bea.security.providers.authorization.asi.ARME.exceptions.ArmeBoolEvalInternalException;
import com.bea.security.providers.authorization.asi.ARME.exceptions.ArmeRuntimeException;
import com.jalrazo.BadParameterException;

import oracle.security.jps.service.policystore.info.BuiltInFunctionsHandler.ArithmeticFunctions;
import oracle.security.jps.service.policystore.info.OpssDouble;
import oracle.security.jps.service.policystore.info.OpssInteger;

/**
 * Implements the integer and double arithmetic built-ins (category ARITHMETIC_FUNCTION).
 */
public class ArithmeticEvaluationFunction
                extends BaseEvaluationFunction
                implements BuiltInEvaluationFunction
{
    /**
     * Add and multiply take two or more arguments, the others one or two. Integer division
     * truncates toward zero, and a division or mod by zero is a BadParameterException.
     * Round gives the nearest whole number (a half rounds up), floor the greatest whole number
     * not above the argument.
     */
    public ValueHolder evaluate(ValueHolder[] args, String funcName)
        throws ArmeRuntimeException, BadParameterException, ArmeBoolEvalInternalException
    {
        validate(args, funcName);
        ArithmeticFunctions func = function(ArithmeticFunctions.class, funcName);
        // Constants not named in any case fall to the default branch and are computed as floor.
        switch (func) {
        case INTEGER_ADD:
        case INTEGER_MULTIPLY:
            int total = integer(args[0]);
            for (int i = 1; i < args.length; i++) {
                // Int arithmetic wraps silently on overflow: Integer.MAX_VALUE plus 1 gives
                // Integer.MIN_VALUE.
                total = func == ArithmeticFunctions.INTEGER_ADD ? total + integer(args[i]) : total * integer(args[i]);
            }
            return result(new OpssInteger(total));
        case DOUBLE_ADD:
        case DOUBLE_MULTIPLY:
            double sum = real(args[0]);
            for (int i = 1; i < args.length; i++) {
                // A double that overflows becomes an infinity rather than an error.
                sum = func == ArithmeticFunctions.DOUBLE_ADD ? sum + real(args[i]) : sum * real(args[i]);
            }
            return result(new OpssDouble(sum));
        case INTEGER_SUBTRACT:
            return result(new OpssInteger(integer(args[0]) - integer(args[1])));
        case INTEGER_DIVIDE:
        case INTEGER_MOD:
            // Checked before either operation, so divide and mod by zero both fail as
            // BadParameterException rather than ArithmeticException.
            if (integer(args[1]) == 0) {
                throw new BadParameterException(funcName + ": division by zero");
            }
            // % takes the dividend's sign: -7 mod 2 gives -1, while -7 divide 2 gives -3.
            return result(new OpssInteger(func == ArithmeticFunctions.INTEGER_DIVIDE ? integer(args[0]) / integer(args[1])
                                                                                     : integer(args[0]) % integer(args[1])));
        case INTEGER_ABS:
            return result(new OpssInteger(Math.abs(integer(args[0]))));
        case DOUBLE_SUBTRACT:
            return result(new OpssDouble(real(args[0]) - real(args[1])));
        case DOUBLE_DIVIDE:
            // == 0 also matches -0.0; without this check the result would be an infinity or NaN.
            if (real(args[1]) == 0) {
                throw new BadParameterException(funcName + ": division by zero");
            }
            return result(new OpssDouble(real(args[0]) / real(args[1])));
        case DOUBLE_ABS:
            return result(new OpssDouble(Math.abs(real(args[0]))));
        case ROUND:
            // Adding 0.5 and then flooring: 2.5 gives 3.0, -2.5 gives -2.0, and -2.6 gives -3.0.
            return result(new OpssDouble(Math.floor(real(args[0]) + 0.5)));
        default:
            // floor(-1.2) is -2.0; the result stays an OpssDouble.
            return result(new OpssDouble(Math.floor(real(args[0]))));
        }
    }

    private static int integer(ValueHolder arg)
    {
        // A value of any other type throws ClassCastException. validate runs first with the
        // catalog's value types for the function.
        return ((OpssInteger) arg.getValue()).intValue();
    }

    private static double real(ValueHolder arg)
    {
        return ((OpssDouble) arg.getValue()).doubleValue();
    }
}
