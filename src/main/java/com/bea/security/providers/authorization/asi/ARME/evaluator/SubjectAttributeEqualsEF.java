package com.bea.security.providers.authorization.asi.ARME.evaluator;

/**
 * Custom function testing whether a subject attribute equals a given value.
 */
public class SubjectAttributeEqualsEF
{
}
