// Stand-in for the policy platform's TargetResult (outside code that cannot be had here).
package oracle.security.jps.az.common.policy;

/**
 * Result of matching the target of a policy set, policy or rule against the request.
 */
public interface TargetResult
{
    /**
     * The match outcome for the named entity (set, policy or rule).
     */
    XACMLResult getTargetResultForPolicyEntity(String entityName);
}
