package com.bea.security.providers.authorization.asi.ARME.evaluator;

/**
 * Common superclass of the built-in function evaluators. It fixes no evaluate signature.
 */
public abstract class BaseEvaluationFunction {
}
