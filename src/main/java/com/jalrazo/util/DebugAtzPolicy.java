/*
 * Extends the generic policy record with the policy's XACML result and an index of its rule
 * records by unique name, so evaluation code can find a rule's record again.
 */
package com.jalrazo.util;

import java.util.HashMap;
import java.util.Map;

import oracle.security.jps.az.common.info.RuntimePolicy;
import oracle.security.jps.az.common.info.RuntimeRule;
import oracle.security.jps.service.policystore.EvaluationState;

/**
 * The debug record of an authorization policy.
 */
public class DebugAtzPolicy extends DebugGenericPolicy
{
  private EvaluationState.EvaluationResult _xacmlResult;
  private Map<String, DebugPolicyRule> _rulesByUniqueName;

  public DebugAtzPolicy(RuntimePolicy policy)
  {
    super(policy);
  }

  DebugPolicyRule newRule(RuntimeRule rule)
  {
    // The map is created here and has no initializer, because the superclass constructor calls
    // newRule before this class's fields are initialized; an initializer would wipe the filled
    // map. Rules sharing a unique name keep only the last one in the index.
    if (_rulesByUniqueName == null)
      _rulesByUniqueName = new HashMap<String, DebugPolicyRule>();
    DebugPolicyRule debugRule = super.newRule(rule);
    _rulesByUniqueName.put(rule.getUniqueName(), debugRule);
    return debugRule;
  }

  /**
   * @return the record of the rule with this unique name
   */
  public DebugPolicyRule getRule(String uniqueName)
  {
    return _rulesByUniqueName.get(uniqueName);
  }

  public void setXacmlResult(EvaluationState.EvaluationResult xacmlResult)
  {
    _xacmlResult = xacmlResult;
  }

  public String toString()
  {
    return "xacml result " + _xacmlResult + ", " + super.toString();
  }
}
