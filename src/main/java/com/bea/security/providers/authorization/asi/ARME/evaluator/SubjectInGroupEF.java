package com.bea.security.providers.authorization.asi.ARME.evaluator;

/**
 * Custom function testing whether the subject is a member of a given group.
 */
public class SubjectInGroupEF
{
}
