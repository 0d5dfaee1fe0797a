// Stand-in for the host security framework's ContextHandler (outside code that cannot be had here).
package weblogic.security.service;

/**
 * Named values that travel with a request to the security providers.
 */
public interface ContextHandler
{
    /**
     * The value held under the name, or null.
     */
    Object getValue(String name);
}
