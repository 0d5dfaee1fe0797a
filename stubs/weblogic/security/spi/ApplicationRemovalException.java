// Stand-in for the host security framework's ApplicationRemovalException (outside code that cannot be had here).
package weblogic.security.spi;

/**
 * Raised when a provider cannot remove the data of an application.
 */
public class ApplicationRemovalException extends Exception
{
}
