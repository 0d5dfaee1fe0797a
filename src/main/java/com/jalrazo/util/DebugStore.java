package com.jalrazo.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import oracle.security.jps.az.common.info.PolicySetMember;
import oracle.security.jps.az.common.info.RuntimePolicy;
import oracle.security.jps.az.common.info.RuntimePolicySet;
import oracle.security.jps.az.common.info.RuntimeRolePolicy;
import oracle.security.jps.service.policystore.EvaluationState;

/**
 * Records one debugged request: its parameters, the policies, policy sets and roles considered,
 * and their results. The request context carries it under this class's name.
 */
public class DebugStore
{
  /**
   * The debug record of a policy set.
   */
  public static class DebugPolicySet
  {
    private EvaluationState.EvaluationResult _policySetEvalResult;

    public void setPolicySetEvalResult(EvaluationState.EvaluationResult policySetEvalResult)
    {
      _policySetEvalResult = policySetEvalResult;
    }
  }

  private boolean _isAccessAllowedCall;
  private DebugUserInfo _userInfo;
  private String _application;
  private String _privilege;
  private String _resource;
  private String _resourceType;
  private boolean _resourceLocated;
  private List _grantedRoles = new ArrayList();

  public void setIsAccessAllowedCall(boolean isAccessAllowedCall)
  {
    _isAccessAllowedCall = isAccessAllowedCall;
  }

  public boolean isAccessAllowedCall()
  {
    return _isAccessAllowedCall;
  }

  public void setRequestParameters(DebugUserInfo userInfo, String application, String privilege,
      String resource, String resourceType)
  {
    _userInfo = userInfo;
    _application = application;
    _privilege = privilege;
    _resource = resource;
    _resourceType = resourceType;
  }

  public void setResourceLocated(boolean resourceLocated)
  {
    _resourceLocated = resourceLocated;
  }

  public void populateAtzPolicies(List<RuntimePolicy> policies)
  {
    throw new UnsupportedOperationException("unwritten");
  }

  public void populatePolicySets(List<RuntimePolicySet> policySets)
  {
    throw new UnsupportedOperationException("unwritten");
  }

  public void addPolicySetMember(RuntimePolicySet policySet, PolicySetMember member)
  {
    throw new UnsupportedOperationException("unwritten");
  }

  /**
   * @return the record of the named policy set, or null
   */
  public DebugPolicySet getDebugPolicySet(String policySetName)
  {
    throw new UnsupportedOperationException("unwritten");
  }

  /**
   * @return the record of the authorization policy, or null
   */
  public DebugAtzPolicy getAtzPolicy(RuntimePolicy policy)
  {
    throw new UnsupportedOperationException("unwritten");
  }

  /**
   * @return the record of the named authorization policy, or null
   */
  public DebugAtzPolicy getAtzPolicy(String policyName)
  {
    throw new UnsupportedOperationException("unwritten");
  }

  public void populateRolePolicies(Set<RuntimeRolePolicy> rolePolicies)
  {
    throw new UnsupportedOperationException("unwritten");
  }

  /**
   * @return the record of the role policy, or null
   */
  public DebugGenericPolicy getRolePolicy(RuntimePolicy policy)
  {
    throw new UnsupportedOperationException("unwritten");
  }

  public void populateStaticRoleGrants()
  {
    throw new UnsupportedOperationException("unwritten");
  }

  public void addGrantedRole(String roleName)
  {
    _grantedRoles.add(roleName);
  }
}
