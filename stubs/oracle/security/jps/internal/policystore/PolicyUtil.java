// Stand-in for the policy platform's PolicyUtil (outside code that cannot be had here).
package oracle.security.jps.internal.policystore;

import oracle.security.jps.az.runtime.service.PDPServiceInternal;

/**
 * Helpers of the policy store.
 */
public class PolicyUtil
{
    /**
     * The PDP service over the in-memory policy store, used when no PDP service is configured.
     */
    public static PDPServiceInternal getInMemoryPDPService()
    {
        throw new UnsupportedOperationException("unwritten");
    }
}
