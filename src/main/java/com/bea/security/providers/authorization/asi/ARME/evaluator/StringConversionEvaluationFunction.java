/*
 * Evaluates the string normalisation built-ins. The base class validates the arguments and maps
 * the function name; then the first argument's text is either trimmed or lowered and wrapped as a
 * new OpssString.
 */
package com.bea.security.providers.authorization.asi.ARME.evaluator;

import com.bea.security.providers.authorization.asi.ARME.exceptions.ArmeBoolEvalInternalException;
import com.bea.security.providers.authorization.asi.ARME.exceptions.ArmeRuntimeException;
import com.jalrazo.BadParameterException;

import java.util.Locale;

import oracle.security.jps.service.policystore.info.BuiltInFunctionsHandler.StringConversionFunctions;
import oracle.security.jps.service.policystore.info.OpssString;

/**
 * Implements the string normalisation built-ins (category STRING_CONVERSION_FUNCTION).
 */
public class StringConversionEvaluationFunction
                extends BaseEvaluationFunction
                implements BuiltInEvaluationFunction
{
    /**
     * Normalising space drops the leading and trailing white space; normalising to lower case
     * lowers every character.
     */
    public ValueHolder evaluate(ValueHolder[] args, String funcName)
        throws ArmeRuntimeException, BadParameterException, ArmeBoolEvalInternalException
    {
        validate(args, funcName);
        String value = args[0].getValue().toString();
        if (function(StringConversionFunctions.class, funcName) == StringConversionFunctions.STRING_NORMALIZE_SPACE) {
            // String.trim removes leading and trailing characters up to U+0020 and leaves inner
            // runs untouched, so " a  b " gives "a  b".
            return result(new OpssString(value.trim()));
        }
        // Every function other than space normalisation takes this lower-casing path. Locale.ROOT
        // keeps the result independent of the default locale.
        return result(new OpssString(value.toLowerCase(Locale.ROOT)));
    }
}
