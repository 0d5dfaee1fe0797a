package com.bea.security.providers.authorization.asi.ARME.evaluator;

/**
 * Custom function testing whether the requested action is a given role.
 */
public class ActionIsRoleEF
{
}
