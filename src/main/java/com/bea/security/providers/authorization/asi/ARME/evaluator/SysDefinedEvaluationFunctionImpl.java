package com.bea.security.providers.authorization.asi.ARME.evaluator;

/**
 * Custom function testing whether a named attribute is defined.
 */
public class SysDefinedEvaluationFunctionImpl
{
}
