package com.bea.security.providers.authorization.asi.ARME.evaluator;

/**
 * Custom function testing whether the requested resource is a child of a given resource.
 */
public class ResourceIsChildEF
{
}
