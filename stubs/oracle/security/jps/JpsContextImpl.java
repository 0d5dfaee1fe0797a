// Stand-in for the policy platform's context implementation (outside code that cannot be had here).
package oracle.security.jps;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A service registry filled by the host: each instance is registered under a service type, and a
 * type may have several instances (for example one per attribute source).
 */
public class JpsContextImpl implements JpsContext
{
    private final Map<Class<?>, List<Object>> services = new ConcurrentHashMap<Class<?>, List<Object>>();

    /**
     * Registers an instance of the given service type; the first instance of a type is the one
     * getServiceInstance returns.
     */
    public <T> void addServiceInstance(Class<T> serviceType, T instance)
    {
        services.computeIfAbsent(serviceType, k -> new CopyOnWriteArrayList<Object>()).add(instance);
    }

    public <T> T getServiceInstance(Class<T> serviceType)
    {
        List<Object> instances = services.get(serviceType);
        return instances == null || instances.isEmpty() ? null : serviceType.cast(instances.get(0));
    }

    public <T> Collection<T> getServiceInstances(Class<T> serviceType)
    {
        List<T> result = new ArrayList<T>();
        List<Object> instances = services.get(serviceType);
        if (instances != null)
        {
            for (Object instance : instances)
                result.add(serviceType.cast(instance));
        }
        return result;
    }
}
