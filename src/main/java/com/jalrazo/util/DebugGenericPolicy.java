/*
 * Records one policy's evaluation. The constructor builds a DebugPolicyRule for each rule through
 * newRule. Setters record the overall result and whether evaluation happened, and obligations and
 * advices are merged in from ObligationsHolder objects. toString gathers all of it into one line.
 */
package com.jalrazo.util;

import com.bea.security.service.ObligationsHolder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import oracle.security.jps.az.common.info.RuntimePolicy;
import oracle.security.jps.az.common.info.RuntimeRule;

/**
 * The debug record of a policy (authorization or role policy) and its rules.
 */
public class DebugGenericPolicy
{
  private Collection _rules = new ArrayList();
  private boolean _policyEvalResult;
  private boolean _hasBeenEvaluated;
  private Map _obligations = new HashMap();
  private Map _advices = new HashMap();

  /**
   * A record of each of the policy's rules, in its order.
   */
  public DebugGenericPolicy(RuntimePolicy policy)
  {
    // newRule may be overridden, and it runs here before any subclass field initializer, so an
    // override must not rely on its own fields being set.
    for (RuntimeRule rule : policy.getRuntimeRule())
      _rules.add(newRule(rule));
  }

  DebugPolicyRule newRule(RuntimeRule rule)
  {
    return new DebugPolicyRule(rule.getName());
  }

  /**
   * @return the DebugPolicyRules of the policy
   */
  public Collection getRules()
  {
    return _rules;
  }

  public void populateObligations(ObligationsHolder obligations)
  {
    merge(_obligations, obligations.getObligations());
  }

  public void populateAdvices(ObligationsHolder advices)
  {
    merge(_advices, advices.getAdvices());
  }

  /**
   * Adds the assignments held under each name to those already recorded under that name.
   */
  private static void merge(Map recorded, Map added)
  {
    // Example: recorded {o1={a=1}} plus added {o1={a=2, b=3}, o2={c=4}} gives {o1={a=2, b=3},
    // o2={c=4}}. Values under the same name are replaced, a new name gets an insertion-ordered
    // map, and every added value must be a Map.
    for (Object name : added.keySet())
      ((Map) recorded.computeIfAbsent(name, key -> new LinkedHashMap())).putAll((Map) added.get(name));
  }

  public void setPolicyEvalResult(boolean policyEvalResult)
  {
    _policyEvalResult = policyEvalResult;
  }

  public void setHasBeenEvaluated(boolean hasBeenEvaluated)
  {
    _hasBeenEvaluated = hasBeenEvaluated;
  }

  public String toString()
  {
    return "evaluated " + _hasBeenEvaluated + ", result " + _policyEvalResult + ", obligations " + _obligations
        + ", advices " + _advices + ", rules " + _rules;
  }
}
