/*
 * A stateless public class whose only member is an empty no-argument constructor.
 */
package com.bea.security.providers.authorization.asi.ARME.evaluator;

/**
 * The client call-back route for encoded function names. MasterEvaluationFunction creates one and
 * uses nothing of it.
 */
public class CallBackEvalFunction {

    public CallBackEvalFunction() {
    }
}
