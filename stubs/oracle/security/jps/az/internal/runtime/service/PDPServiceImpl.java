// Stand-in for the policy platform's PDPServiceImpl (outside code that cannot be had here).
package oracle.security.jps.az.internal.runtime.service;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.security.jps.JpsException;
import oracle.security.jps.az.runtime.listener.AppUpdateListenerRegistry;
import oracle.security.jps.az.runtime.policy.ApplicationPolicy;
import oracle.security.jps.az.runtime.service.PDPServiceInternal;
import oracle.security.jps.az.runtime.util.PDPConfigInternal;
import oracle.security.jps.internal.common.event.PolicyStoreChangeEvent;
import oracle.security.jps.service.JpsEventListener;
import oracle.security.jps.service.policystore.PolicyObjectNotFoundException;

/**
 * The decision-point service over an in-memory policy store. The host puts application
 * policies into it; every change is announced to the event listeners and to the
 * AppUpdateListenerRegistry.
 */
public class PDPServiceImpl implements PDPServiceInternal
{
    private static final Logger LOGGER = Logger.getLogger(PDPServiceImpl.class.getName());

    private static final ThreadLocal<PDPServiceInternal> threadLocalService = new ThreadLocal<PDPServiceInternal>();

    private final Map<String, ApplicationPolicy> applications = new ConcurrentHashMap<String, ApplicationPolicy>();
    private final List<JpsEventListener> listeners = new CopyOnWriteArrayList<JpsEventListener>();
    private volatile boolean attributeHasValueThrowMAE;

    /**
     * The service bound to the current thread, or null.
     */
    public static PDPServiceInternal getThreadLocalPDPService()
    {
        return threadLocalService.get();
    }

    /**
     * Binds a service to the current thread (null unbinds); it then takes precedence.
     */
    public static void setThreadLocalPDPService(PDPServiceInternal service)
    {
        if (service == null)
            threadLocalService.remove();
        else
            threadLocalService.set(service);
    }

    public ApplicationPolicy getApplicationPolicy(String applicationName) throws PolicyObjectNotFoundException
    {
        ApplicationPolicy policy = applicationName == null ? null : applications.get(applicationName);
        if (policy == null)
            throw new PolicyObjectNotFoundException("Application policy " + applicationName + " not found.");
        return policy;
    }

    public void addEventListener(JpsEventListener listener)
    {
        if (listener != null)
            listeners.add(listener);
    }

    public PDPConfigInternal getDefaultPDPConfig()
    {
        return new PDPConfigInternal()
        {
            public boolean isAttributeHasValueThrowMAE()
            {
                return attributeHasValueThrowMAE;
            }
        };
    }

    /**
     * Puts (or replaces) the policy of an application and announces the change.
     */
    public void addApplicationPolicy(ApplicationPolicy policy)
    {
        applications.put(policy.getName(), policy);
        fireChange(policy.getName());
    }

    /**
     * Announces a change of the application's policy, if this service holds exactly that policy.
     */
    public void applicationPolicyChanged(ApplicationPolicy policy)
    {
        if (applications.get(policy.getName()) == policy)
            fireChange(policy.getName());
    }

    private void fireChange(String applicationName)
    {
        PolicyStoreChangeEvent event = new PolicyStoreChangeEvent(applicationName);
        for (JpsEventListener listener : listeners)
        {
            try
            {
                listener.handle(event);
            }
            catch (JpsException e)
            {
                LOGGER.log(Level.FINE, "Listener failed on the change of " + applicationName, e);
            }
        }
        AppUpdateListenerRegistry.applicationUpdated(applicationName);
    }
}
