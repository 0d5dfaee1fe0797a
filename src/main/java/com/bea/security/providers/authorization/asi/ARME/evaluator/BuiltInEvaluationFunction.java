/*
 * Declares the one call every built-in function evaluator answers: it takes already resolved
 * argument values and the function name, and returns the result as a ValueHolder.
 */
package com.bea.security.providers.authorization.asi.ARME.evaluator;

import com.bea.security.providers.authorization.asi.ARME.exceptions.ArmeBoolEvalInternalException;
import com.bea.security.providers.authorization.asi.ARME.exceptions.ArmeRuntimeException;
import com.jalrazo.BadParameterException;

/**
 * A built-in function evaluator, registered in BoolEvaluator by function category. The arguments
 * arrive already resolved.
 */
public interface BuiltInEvaluationFunction {

    /**
     * The name is passed in so that one implementation can serve every function of its category.
     */
    ValueHolder evaluate(ValueHolder[] args, String funcName)
        throws ArmeRuntimeException, BadParameterException, ArmeBoolEvalInternalException;
}
