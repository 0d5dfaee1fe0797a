// Stand-in for the host security framework's ResourceRemovalException (outside code that cannot be had here).
package weblogic.security.spi;

/**
 * Raised when a provider cannot undeploy the policy of a resource.
 */
public class ResourceRemovalException extends Exception
{
}
