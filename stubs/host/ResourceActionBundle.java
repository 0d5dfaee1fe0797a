// It plays the host security framework's part: the resource a request asks about, one action on
// one resource of an application.
package host;

import com.bea.security.providers.authorization.asi.ResourceActionBundleConverter;

import weblogic.security.spi.Resource;

/**
 * A resource of the provider's ResourceActionBundle type. Its full name lists the application,
 * the resource type (may be null), the resource and the action as "key=value" pairs.
 */
public class ResourceActionBundle implements Resource
{
    private final String fullName;

    public ResourceActionBundle(String application, String resourceType, String resource, String action)
    {
        fullName = ResourceActionBundleConverter.APPLICATION + "=" + application + ", "
                + (resourceType == null ? "" : ResourceActionBundleConverter.RESOURCE_TYPE_KEY + "=" + resourceType + ", ")
                + ResourceActionBundleConverter.RESOURCE + "=" + resource + ", "
                + ResourceActionBundleConverter.ACTION + "=" + action;
    }

    public String getType()
    {
        return ResourceActionBundleConverter.RESOURCE_TYPE;
    }

    public String toString()
    {
        return fullName;
    }
}
