// Stand-in for the policy platform's run-time policy set (outside code that cannot be had here).
package oracle.security.jps.az.internal.common.info;

import java.util.ArrayList;
import java.util.List;

import oracle.security.jps.az.common.info.PolicySetMember;
import oracle.security.jps.az.common.info.RuntimePolicySet;

/**
 * A policy set: policies and nested sets, referred to by name, combined by a named algorithm.
 */
public class RuntimePolicySetImpl extends RuntimeEntityImpl implements RuntimePolicySet
{
    private final String combiningAlgorithm;
    private final boolean defaultPolicySet;
    private final List<PolicySetMember> members = new ArrayList<PolicySetMember>();

    public RuntimePolicySetImpl(String name, String combiningAlgorithm)
    {
        this(name, combiningAlgorithm, false);
    }

    /**
     * defaultPolicySet marks the set synthesized for a request that no explicit set applies to.
     */
    public RuntimePolicySetImpl(String name, String combiningAlgorithm, boolean defaultPolicySet)
    {
        super(name);
        this.combiningAlgorithm = combiningAlgorithm;
        this.defaultPolicySet = defaultPolicySet;
    }

    public boolean isDefaultPolicySet()
    {
        return defaultPolicySet;
    }

    public String getCombiningAlgorithm()
    {
        return combiningAlgorithm;
    }

    public List<PolicySetMember> getMembers()
    {
        return members;
    }

    public void addPolicy(String policyName)
    {
        addMember(policyName, PolicySetMember.PolicySetMemberType.POLICY);
    }

    private void addMember(final String reference, final PolicySetMember.PolicySetMemberType type)
    {
        members.add(new PolicySetMember()
        {
            public String getReference()
            {
                return reference;
            }

            public PolicySetMemberType getType()
            {
                return type;
            }
        });
    }
}
