// Stand-in for the policy platform's PDPServiceInternal (outside code that cannot be had here).
package oracle.security.jps.az.runtime.service;

import oracle.security.jps.az.runtime.policy.ApplicationPolicy;
import oracle.security.jps.az.runtime.util.PDPConfigInternal;
import oracle.security.jps.az.service.PDPService;
import oracle.security.jps.service.JpsEventListener;
import oracle.security.jps.service.policystore.PolicyStoreException;

/**
 * The decision-point service as the engine uses it.
 */
public interface PDPServiceInternal extends PDPService
{
    /**
     * The policy of the application; PolicyObjectNotFoundException when it is unknown.
     */
    ApplicationPolicy getApplicationPolicy(String applicationName) throws PolicyStoreException;

    /**
     * Registers a listener for policy store events.
     */
    void addEventListener(JpsEventListener listener);

    PDPConfigInternal getDefaultPDPConfig();
}
