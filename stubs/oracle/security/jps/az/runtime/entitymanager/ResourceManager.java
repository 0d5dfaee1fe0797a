// Stand-in for the policy platform's ResourceManager (outside code that cannot be had here).
package oracle.security.jps.az.runtime.entitymanager;

import java.util.List;

import oracle.security.jps.az.common.info.ResourceEntry;
import oracle.security.jps.service.policystore.PolicyStoreException;

/**
 * The resources of an application and their attributes.
 */
public interface ResourceManager
{
    /**
     * The registered resource; PolicyObjectNotFoundException when there is none.
     */
    ResourceEntry getResource(String name, String type) throws PolicyStoreException;

    /**
     * As getResource(name, type), also loading the named attributes (null for none).
     */
    ResourceEntry getResource(String name, String type, List<String> attributeNames)
        throws PolicyStoreException;

    List<ResourceEntry> getAllResources() throws PolicyStoreException;

    List<ResourceEntry> getResources(String type) throws PolicyStoreException;

    /**
     * The children of the resource, all descendants when recursive.
     */
    List<ResourceEntry> getAllChildResources(String name, String type, boolean recursive,
                                             List<String> attributeNames)
        throws PolicyStoreException;

    /**
     * The value of an attribute of the resource (for example an AttributeEntry), or null.
     */
    Object getResourceAttributeValue(String resourceName, String resourceType, String attributeName)
        throws PolicyStoreException;
}
