/*
 * Collects what happened to one rule: the attributes seen during its evaluation, its boolean and
 * XACML results, whether it was evaluated, and its target match records, all rendered by toString.
 */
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
  /**
   * The boolean result defaults to false, so this flag is what separates a rule that failed from
   * one that was never evaluated.
   */
  private boolean _hasBeenEvaluated;
  private List _targetMatchRecords;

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
    // The list is stored as given, not copied, so later changes to it show in toString; until this
    // is set, the target prints as null.
    _targetMatchRecords = matchRecords;
  }

  public void setXacmlResult(EvaluationState.EvaluationResult xacmlResult)
  {
    _xacmlResult = xacmlResult;
  }

  public void setHasBeenEvaluated(boolean hasBeenEvaluated)
  {
    _hasBeenEvaluated = hasBeenEvaluated;
  }

  public String toString()
  {
    return "rule " + _name + " (evaluated " + _hasBeenEvaluated + ", result " + _ruleEvalResult + ", xacml result "
        + _xacmlResult + ", target " + _targetMatchRecords + ", attributes " + _constraintAttributes + ")";
  }
}
