// Stand-in for the policy platform's PolicySetManager (outside code that cannot be had here).
package oracle.security.jps.az.runtime.entitymanager;

import oracle.security.jps.az.common.info.RuntimePolicySet;

/**
 * The policy sets of an application.
 */
public interface PolicySetManager
{
    /**
     * The set of that name, or null.
     */
    RuntimePolicySet getPolicySet(String name);
}
