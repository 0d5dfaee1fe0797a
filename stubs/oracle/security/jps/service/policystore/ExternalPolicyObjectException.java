// Stand-in for the policy platform's ExternalPolicyObjectException (outside code that cannot be had here).
package oracle.security.jps.service.policystore;

/**
 * The requested policy object is held outside the policy store.
 */
public class ExternalPolicyObjectException extends PolicyStoreException
{
    public ExternalPolicyObjectException(String message)
    {
        super(message);
    }
}
