// Stand-in for the policy platform's PolicyStoreException (outside code that cannot be had here).
package oracle.security.jps.service.policystore;

import oracle.security.jps.JpsException;

/**
 * A failure of the policy store or of a policy-store lookup.
 */
public class PolicyStoreException extends JpsException
{
    public PolicyStoreException(String message)
    {
        super(message);
    }
}
