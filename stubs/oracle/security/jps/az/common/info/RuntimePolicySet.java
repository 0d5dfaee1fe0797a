// Stand-in for the policy platform's RuntimePolicySet (outside code that cannot be had here).
package oracle.security.jps.az.common.info;

import java.util.List;

/**
 * A policy set as seen at run time: members (policies and nested sets) combined by an algorithm.
 */
public interface RuntimePolicySet extends ObligationsAdvicesHolder
{
    String getName();

    /**
     * True for the set synthesized for an application that has no applicable explicit set.
     */
    boolean isDefaultPolicySet();

    /**
     * Name of the policy combining algorithm.
     */
    String getCombiningAlgorithm();

    /**
     * The members, in evaluation order.
     */
    List<PolicySetMember> getMembers();
}
