// Stand-in for the policy platform's JpsBundleType (outside code that cannot be had here).
package oracle.security.jps.util;

/**
 * The platform's message bundles. Each constant knows the base name of its resource bundle.
 */
public enum JpsBundleType
{
    POLICYSTORE("oracle.security.jps.util.PolicyStoreMessages");

    private final String bundleName;

    JpsBundleType(String bundleName)
    {
        this.bundleName = bundleName;
    }

    public String getBundleName()
    {
        return bundleName;
    }
}
