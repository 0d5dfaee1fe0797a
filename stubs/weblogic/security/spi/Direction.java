// Stand-in for the host security framework's Direction (outside code that cannot be had here).
package weblogic.security.spi;

/**
 * When in the request an access decision is asked. The provider only passes it along.
 */
public class Direction
{
}
