// Stand-in for the policy platform's JpsContext (outside code that cannot be had here).
package oracle.security.jps;

import java.util.Collection;

/**
 * The platform's service registry: hands out the configured service instances by service type.
 */
public interface JpsContext
{
    /**
     * Returns the instance of the given service type, or null when none is configured.
     */
    <T> T getServiceInstance(Class<T> serviceType);

    /**
     * Returns every configured instance of the given service type; empty when there is none.
     */
    <T> Collection<T> getServiceInstances(Class<T> serviceType);
}
