package com.bea.security.providers.authorization.asi.ARME.evaluator;

/**
 * Custom function permitting the management of a node.
 */
public class PermitNodeManageEvaluationFunction
{
}
