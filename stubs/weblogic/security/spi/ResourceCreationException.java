// Stand-in for the host security framework's ResourceCreationException (outside code that cannot be had here).
package weblogic.security.spi;

/**
 * Raised when a provider cannot deploy the policy of a resource.
 */
public class ResourceCreationException extends Exception
{
}
