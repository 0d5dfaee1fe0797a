package com.bea.security.providers.authorization.asi.ARME.evaluator;

/**
 * Custom function testing whether a named resource object exists.
 */
public class SysObjectExistEvalFunc
{
}
