// Stand-in for the policy platform's PolicyStoreRuntimeException (outside code that cannot be had here).
package oracle.security.jps.service.policystore;

/**
 * An unchecked policy-store failure, e.g. during policy evaluation.
 */
public class PolicyStoreRuntimeException extends RuntimeException
{
    public PolicyStoreRuntimeException(String message)
    {
        super(message);
    }
}
