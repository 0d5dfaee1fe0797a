// Stand-in for the host security framework's AccessResponseCollector (outside code that cannot be had here).
package com.bea.security.spi;

/**
 * Collects the responses of the providers. The caller places it in the request's ContextHandler
 * under this interface's fully qualified name.
 */
public interface AccessResponseCollector
{
    void appendAccessResponse(AccessResponse response);
}
