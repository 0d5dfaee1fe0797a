// Stand-in for the policy platform's PolicySetMember (outside code that cannot be had here).
package oracle.security.jps.az.common.info;

/**
 * A reference from a policy set to a policy or to another policy set.
 */
public interface PolicySetMember
{
    /**
     * What a member refers to.
     */
    enum PolicySetMemberType
    {
        POLICY,
        POLICY_SET
    }

    /**
     * Name of the referenced policy or set.
     */
    String getReference();

    PolicySetMemberType getType();
}
