// Stand-in for the policy platform's PDPServiceImpl (outside code that cannot be had here).
package oracle.security.jps.az.internal.runtime.service;

import oracle.security.jps.az.runtime.service.PDPServiceInternal;

/**
 * The decision-point service.
 */
public class PDPServiceImpl
{
    /**
     * The service bound to the current thread, or null.
     */
    public static PDPServiceInternal getThreadLocalPDPService()
    {
        throw new UnsupportedOperationException("unwritten");
    }
}
