package com.bea.security.providers.authorization.asi.ARME.evaluator;

/**
 * Custom function testing whether the subject holds a given role.
 */
public class SubjectIsRoleEF
{
}
