package com.bea.security.providers.authorization.asi.ARME.evaluator;

/**
 * Custom function testing whether the subject is a given user.
 */
public class SubjectIsUserEF
{
}
