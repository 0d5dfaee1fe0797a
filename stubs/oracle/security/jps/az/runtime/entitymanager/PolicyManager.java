// Stand-in for the policy platform's PolicyManager (outside code that cannot be had here).
package oracle.security.jps.az.runtime.entitymanager;

import oracle.security.jps.az.common.info.RuntimePolicy;
import oracle.security.jps.service.policystore.PolicyStoreException;

/**
 * The policies of an application. Both lookups resolve the same reference to the same policy.
 */
public interface PolicyManager
{
    RuntimePolicy getPolicy(String name) throws PolicyStoreException;

    RuntimePolicy getPolicyByDN(String dn) throws PolicyStoreException;
}
