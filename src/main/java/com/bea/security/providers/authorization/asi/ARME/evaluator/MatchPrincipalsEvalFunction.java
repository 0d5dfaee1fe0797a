package com.bea.security.providers.authorization.asi.ARME.evaluator;

/**
 * Custom function matching the request's principals.
 */
public class MatchPrincipalsEvalFunction
{
}
