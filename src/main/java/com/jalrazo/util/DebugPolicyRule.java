package com.jalrazo.util;

import java.util.ArrayList;
import java.util.List;

import oracle.security.jps.service.policystore.EvaluationState;

/**
 * The debug record of one rule of a policy.
 */
public class DebugPolicyRule
{
  private String _name;
  private List _constraintAttributes = new ArrayList();
  private boolean _ruleEvalResult;
  private EvaluationState.EvaluationResult _xacmlResult;
  private boolean _hasBeenEvaluated;

  public DebugPolicyRule(String name)
  {
    _name = name;
  }

  public String getName()
  {
    return _name;
  }

  public void addConstraintAttribute(DebugConstraintAttribute attribute)
  {
    _constraintAttributes.add(attribute);
  }

  public void setRuleEvalResult(boolean ruleEvalResult)
  {
    _ruleEvalResult = ruleEvalResult;
  }

  /**
   * @param matchRecords the target match records of the rule
   */
  public void populateTarget(List matchRecords)
  {
    throw new UnsupportedOperationException("unwritten");
  }

  public void setXacmlResult(EvaluationState.EvaluationResult xacmlResult)
  {
    _xacmlResult = xacmlResult;
  }

  public void setHasBeenEvaluated(boolean hasBeenEvaluated)
  {
    _hasBeenEvaluated = hasBeenEvaluated;
  }
}
