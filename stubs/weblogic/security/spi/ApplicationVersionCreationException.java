// Stand-in for the host security framework's ApplicationVersionCreationException (outside code that cannot be had here).
package weblogic.security.spi;

/**
 * Raised when a provider cannot create a new version of an application.
 */
public class ApplicationVersionCreationException extends Exception
{
}
