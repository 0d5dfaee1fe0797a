/*
 * Gathers everything recorded about one access or role request and renders it as multi-line log
 * text. Evaluation code first sets the call kind and the request parameters. It then registers the
 * policy sets, authorization policies and role policies it considers, and looks their records up
 * again by name to note members and results. Granted roles and the static-grants flag are added
 * along the way. Records sit in insertion-ordered maps keyed by name, so toString lists them in
 * the order they were first registered.
 */
package com.jalrazo.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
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
    private String _name;
    private String _combiningAlgorithm;
    /**
     * Each member is kept as its type and reference joined by a space, in the order added.
     */
    private List _members = new ArrayList();
    private EvaluationState.EvaluationResult _policySetEvalResult;

    DebugPolicySet(RuntimePolicySet policySet)
    {
      _name = policySet.getName();
      _combiningAlgorithm = policySet.getCombiningAlgorithm();
    }

    public void setPolicySetEvalResult(EvaluationState.EvaluationResult policySetEvalResult)
    {
      _policySetEvalResult = policySetEvalResult;
    }

    public String toString()
    {
      return "policy set " + _name + " (" + _combiningAlgorithm + "): members " + _members + ", result "
          + _policySetEvalResult;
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
  private Map<String, DebugPolicySet> _policySets = new LinkedHashMap<String, DebugPolicySet>();
  private Map<String, DebugAtzPolicy> _atzPolicies = new LinkedHashMap<String, DebugAtzPolicy>();
  private Map<String, DebugGenericPolicy> _rolePolicies = new LinkedHashMap<String, DebugGenericPolicy>();
  private boolean _staticRoleGrants;

  public void setIsAccessAllowedCall(boolean isAccessAllowedCall)
  {
    _isAccessAllowedCall = isAccessAllowedCall;
  }

  public boolean isAccessAllowedCall()
  {
    return _isAccessAllowedCall;
  }

  /**
   * The user and request fields are stored as given, and a null value prints as "null" in
   * toString.
   */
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
    for (RuntimePolicy policy : policies)
    {
      // A policy already recorded under the same name keeps its existing record, so results noted
      // on it survive repeated populate calls.
      if (!_atzPolicies.containsKey(policy.getName()))
        _atzPolicies.put(policy.getName(), new DebugAtzPolicy(policy));
    }
  }

  public void populatePolicySets(List<RuntimePolicySet> policySets)
  {
    for (RuntimePolicySet policySet : policySets)
    {
      if (!_policySets.containsKey(policySet.getName()))
        _policySets.put(policySet.getName(), new DebugPolicySet(policySet));
    }
  }

  public void addPolicySetMember(RuntimePolicySet policySet, PolicySetMember member)
  {
    // The policy set must have been registered through populatePolicySets beforehand, since the
    // lookup returns null for an unknown name.
    getDebugPolicySet(policySet.getName())._members.add(member.getType() + " " + member.getReference());
  }

  /**
   * @return the record of the named policy set, or null
   */
  public DebugPolicySet getDebugPolicySet(String policySetName)
  {
    return _policySets.get(policySetName);
  }

  /**
   * @return the record of the authorization policy, or null
   */
  public DebugAtzPolicy getAtzPolicy(RuntimePolicy policy)
  {
    return _atzPolicies.get(policy.getName());
  }

  /**
   * @return the record of the named authorization policy, or null
   */
  public DebugAtzPolicy getAtzPolicy(String policyName)
  {
    return _atzPolicies.get(policyName);
  }

  public void populateRolePolicies(Set<RuntimeRolePolicy> rolePolicies)
  {
    // A null set records nothing.
    if (rolePolicies == null)
      return;
    for (RuntimeRolePolicy policy : rolePolicies)
    {
      // Role policies get plain DebugGenericPolicy records, without the rule index by unique name
      // that authorization policies keep.
      if (!_rolePolicies.containsKey(policy.getName()))
        _rolePolicies.put(policy.getName(), new DebugGenericPolicy(policy));
    }
  }

  /**
   * @return the record of the role policy, or null
   */
  public DebugGenericPolicy getRolePolicy(RuntimePolicy policy)
  {
    return _rolePolicies.get(policy.getName());
  }

  public void populateStaticRoleGrants()
  {
    // Only a flag is kept, and toString then adds a line saying that static role grants were
    // included.
    _staticRoleGrants = true;
  }

  public void addGrantedRole(String roleName)
  {
    // Roles are appended in call order, and duplicates are kept.
    _grantedRoles.add(roleName);
  }

  /**
   * The whole record, as it is written to the log.
   */
  public String toString()
  {
    StringBuilder text = new StringBuilder("debug store: ");
    // Output begins "debug store: access request" or "debug store: role request", followed by
    // indented lines for the user, the request fields, each policy set, each policy and each role
    // policy.
    text.append(_isAccessAllowedCall ? "access request" : "role request");
    text.append("\n user: ").append(_userInfo);
    text.append("\n application: ").append(_application).append(", resource type: ").append(_resourceType);
    text.append(", resource: ").append(_resource).append(" (located: ").append(_resourceLocated).append(")");
    text.append(", privilege: ").append(_privilege);
    for (DebugPolicySet policySet : _policySets.values())
      text.append("\n ").append(policySet);
    for (Map.Entry<String, DebugAtzPolicy> policy : _atzPolicies.entrySet())
      text.append("\n policy ").append(policy.getKey()).append(": ").append(policy.getValue());
    for (Map.Entry<String, DebugGenericPolicy> policy : _rolePolicies.entrySet())
      text.append("\n role policy ").append(policy.getKey()).append(": ").append(policy.getValue());
    if (_staticRoleGrants)
      text.append("\n static role grants included");
    text.append("\n granted roles: ").append(_grantedRoles);
    return text.toString();
  }
}
