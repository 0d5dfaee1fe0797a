// Stand-in for the host security framework's InvalidPrincipalException (outside code that cannot be had here).
package weblogic.security.spi;

/**
 * Raised when a subject or its principals cannot be used. Unchecked: a provider may throw it from
 * places that declare no exceptions.
 */
public class InvalidPrincipalException extends RuntimeException
{
    public InvalidPrincipalException(String message)
    {
        super(message);
    }
}
