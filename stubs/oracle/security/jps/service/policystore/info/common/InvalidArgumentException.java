// Stand-in for the policy platform's InvalidArgumentException (outside code that cannot be had here).
package oracle.security.jps.service.policystore.info.common;

/**
 * An argument the policy-store model does not accept, e.g. an unknown built-in function name.
 */
public class InvalidArgumentException extends Exception
{
    public InvalidArgumentException(String message)
    {
        super(message);
    }
}
