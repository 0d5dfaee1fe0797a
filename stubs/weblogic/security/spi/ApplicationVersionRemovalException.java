// Stand-in for the host security framework's ApplicationVersionRemovalException (outside code that cannot be had here).
package weblogic.security.spi;

/**
 * Raised when a provider cannot remove a version of an application.
 */
public class ApplicationVersionRemovalException extends Exception
{
}
