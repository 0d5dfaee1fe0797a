// Stand-in for the policy platform's PolicyUtil (outside code that cannot be had here).
package oracle.security.jps.internal.policystore;

import oracle.security.jps.az.internal.runtime.service.PDPServiceImpl;
import oracle.security.jps.az.runtime.service.PDPServiceInternal;

/**
 * Helpers of the policy store.
 */
public class PolicyUtil
{
    private static final PDPServiceImpl IN_MEMORY_PDP_SERVICE = new PDPServiceImpl();

    /**
     * The PDP service over the in-memory policy store, used when no PDP service is configured.
     * It is one service per process.
     */
    public static PDPServiceInternal getInMemoryPDPService()
    {
        return IN_MEMORY_PDP_SERVICE;
    }
}
