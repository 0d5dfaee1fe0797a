package com.jalrazo.util;

import oracle.security.jps.service.policystore.EvaluationState;

/**
 * The debug record of an authorization policy.
 */
public class DebugAtzPolicy extends DebugGenericPolicy
{
  private EvaluationState.EvaluationResult _xacmlResult;

  /**
   * @return the record of the rule with this unique name
   */
  public DebugPolicyRule getRule(String uniqueName)
  {
    throw new UnsupportedOperationException("unwritten");
  }

  public void setXacmlResult(EvaluationState.EvaluationResult xacmlResult)
  {
    _xacmlResult = xacmlResult;
  }
}
