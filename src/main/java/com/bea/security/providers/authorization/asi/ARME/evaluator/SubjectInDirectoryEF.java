package com.bea.security.providers.authorization.asi.ARME.evaluator;

/**
 * Custom function testing whether the subject belongs to a given directory.
 */
public class SubjectInDirectoryEF
{
}
