// Stand-in for the policy platform's CombiningAlgorithmException (outside code that cannot be had here).
package oracle.security.jps.service.policystore;

/**
 * A combining algorithm could not combine the results it was given.
 */
public class CombiningAlgorithmException extends PolicyStoreException
{
    public CombiningAlgorithmException(String message)
    {
        super(message);
    }
}
