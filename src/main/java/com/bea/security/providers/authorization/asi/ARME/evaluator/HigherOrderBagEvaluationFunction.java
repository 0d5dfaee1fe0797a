package com.bea.security.providers.authorization.asi.ARME.evaluator;

import com.bea.security.providers.authorization.asi.ARME.exceptions.ArmeBoolEvalInternalException;
import com.bea.security.providers.authorization.asi.ARME.exceptions.ArmeRuntimeException;
import com.jalrazo.BadParameterException;

/**
 * Implements the higher-order bag built-ins (category HIGHER_ORDER_BAG_FUNCTIONS). The function
 * argument arrives as the function's name and is applied through the evaluator set with
 * setEvaluationContext.
 */
public class HigherOrderBagEvaluationFunction
                extends BaseEvaluationFunction
                implements BuiltInEvaluationFunction
{
    private BoolEvaluator evaluator;

    /**
     * BoolEvaluator hands itself over before every evaluate call.
     */
    public void setEvaluationContext(BoolEvaluator evaluator) {
        this.evaluator = evaluator;
    }

    public ValueHolder evaluate(ValueHolder[] args, String funcName)
        throws ArmeRuntimeException, BadParameterException, ArmeBoolEvalInternalException
    {
        throw new UnsupportedOperationException("unwritten");
    }
}
