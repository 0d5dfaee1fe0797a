// Stand-in for the policy platform's PolicyObjectNotFoundException (outside code that cannot be had here).
package oracle.security.jps.service.policystore;

/**
 * The requested policy object does not exist in the policy store.
 */
public class PolicyObjectNotFoundException extends PolicyStoreException
{
    public PolicyObjectNotFoundException(String message)
    {
        super(message);
    }
}
