package com.jalrazo.util;

import com.bea.security.service.ObligationsHolder;

import java.util.ArrayList;
import java.util.Collection;

/**
 * The debug record of a policy (authorization or role policy) and its rules.
 */
public class DebugGenericPolicy
{
  private Collection _rules = new ArrayList();
  private boolean _policyEvalResult;
  private boolean _hasBeenEvaluated;

  /**
   * @return the DebugPolicyRules of the policy
   */
  public Collection getRules()
  {
    return _rules;
  }

  public void populateObligations(ObligationsHolder obligations)
  {
    throw new UnsupportedOperationException("unwritten");
  }

  public void populateAdvices(ObligationsHolder advices)
  {
    throw new UnsupportedOperationException("unwritten");
  }

  public void setPolicyEvalResult(boolean policyEvalResult)
  {
    _policyEvalResult = policyEvalResult;
  }

  public void setHasBeenEvaluated(boolean hasBeenEvaluated)
  {
    _hasBeenEvaluated = hasBeenEvaluated;
  }
}
