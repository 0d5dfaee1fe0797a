/*
 * Evaluates the string built-ins after validation. The function name selects the operation, and
 * the first argument's text serves as the searched-for part or the substring source. The result
 * goes back through the base class's result helper, either as a boolean or as a new OpssString.
 */
package com.bea.security.providers.authorization.asi.ARME.evaluator;

import com.bea.security.providers.authorization.asi.ARME.exceptions.ArmeBoolEvalInternalException;
import com.bea.security.providers.authorization.asi.ARME.exceptions.ArmeRuntimeException;
import com.jalrazo.BadParameterException;

import oracle.security.jps.service.policystore.info.BuiltInFunctionsHandler.StringFunctions;
import oracle.security.jps.service.policystore.info.OpssInteger;
import oracle.security.jps.service.policystore.info.OpssString;

/**
 * Implements the string built-ins such as concatenation and substring tests (category
 * STRING_FUNCTION).
 */
public class StringEvaluationFunction
                extends BaseEvaluationFunction
                implements BuiltInEvaluationFunction
{
    /**
     * The string and anyURI forms of a test share one branch and work on the values' text:
     * starts-with, ends-with and contains ask whether the second argument starts with, ends with
     * or contains the first. A substring runs from the begin index to the end index, or to the
     * end for an end index of -1; an index outside the text is a BadParameterException.
     */
    public ValueHolder evaluate(ValueHolder[] args, String funcName)
        throws ArmeRuntimeException, BadParameterException, ArmeBoolEvalInternalException
    {
        validate(args, funcName);
        // Taken once up front; every branch except concatenation reads it.
        String first = args[0].getValue().toString();
        switch (function(StringFunctions.class, funcName)) {
        case STRING_CONCATENATE:
            StringBuilder text = new StringBuilder();
            // Concatenation joins every argument's text in order, however many arguments the
            // function was given.
            for (ValueHolder arg : args) {
                text.append(arg.getValue().toString());
            }
            return result(new OpssString(text.toString()));
        case STRING_STARTS_WITH:
        case ANY_URI_STARTS_WITH:
            // Argument order is reversed from how the call reads: starts-with("ab", "abc") is
            // true.
            return result(args[1].getValue().toString().startsWith(first));
        case STRING_ENDS_WITH:
        case ANY_URI_ENDS_WITH:
            return result(args[1].getValue().toString().endsWith(first));
        case STRING_CONTAINS:
        case ANY_URI_CONTAINS:
            return result(args[1].getValue().toString().contains(first));
        default:
            // Every remaining function is treated as a substring. args[1] and args[2] must hold
            // OpssInteger values, or the cast throws.
            int begin = ((OpssInteger) args[1].getValue()).intValue();
            int end = ((OpssInteger) args[2].getValue()).intValue();
            try {
                // An end index of -1 means to the end: "policy" with 1 and -1 gives "olicy", and
                // with 2 and 4 gives "li". An end before the begin also raises the exception.
                return result(new OpssString(first.substring(begin, end == -1 ? first.length() : end)));
            } catch (IndexOutOfBoundsException ex) {
                throw new BadParameterException(funcName + ": no substring from " + begin + " to " + end + " in " + first);
            }
        }
    }
}
