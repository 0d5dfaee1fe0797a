/*
 * Evaluates the regular-expression match built-in. After the base class validates the arguments,
 * the first argument's text is compiled as a java.util.regex pattern and searched for in the
 * second argument's text.
 */
package com.bea.security.providers.authorization.asi.ARME.evaluator;

import com.bea.security.providers.authorization.asi.ARME.exceptions.ArmeBoolEvalInternalException;
import com.bea.security.providers.authorization.asi.ARME.exceptions.ArmeRuntimeException;
import com.jalrazo.BadParameterException;

import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Implements the regular-expression match built-ins (category REGEXP_FUNCTION).
 */
public class RegExpEvaluationFunction
                extends BaseEvaluationFunction
                implements BuiltInEvaluationFunction
{
    /**
     * True when the pattern (first argument) matches some part of the second argument's text; an
     * invalid pattern is a BadParameterException.
     */
    public ValueHolder evaluate(ValueHolder[] args, String funcName)
        throws ArmeRuntimeException, BadParameterException, ArmeBoolEvalInternalException
    {
        validate(args, funcName);
        try {
            // find() looks for a match anywhere in the text rather than across the whole of it, so
            // pattern "b.d" on "abcde" is true. The pattern is compiled anew on every call.
            return result(Pattern.compile(args[0].getValue().toString()).matcher(args[1].getValue().toString()).find());
        } catch (PatternSyntaxException ex) {
            throw new BadParameterException(ex.getMessage());
        }
    }
}
