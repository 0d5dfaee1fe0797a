// Stand-in for the policy platform's JpsException (outside code that cannot be had here).
package oracle.security.jps;

/**
 * The checked base exception of the policy platform.
 */
public class JpsException extends Exception
{
    public JpsException(String message)
    {
        super(message);
    }
}
