// Stand-in for the policy platform's ResourceTypeManager (outside code that cannot be had here).
package oracle.security.jps.az.runtime.entitymanager;

import oracle.security.jps.az.common.info.ResourceTypeEntry;
import oracle.security.jps.service.policystore.PolicyStoreException;

/**
 * The resource types of an application.
 */
public interface ResourceTypeManager
{
    ResourceTypeEntry getResourceType(String name) throws PolicyStoreException;
}
