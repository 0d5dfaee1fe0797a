// Stand-in for the host security framework's AccessResponse (outside code that cannot be had here).
package com.bea.security.spi;

import weblogic.security.service.ContextHandler;
import weblogic.security.spi.Result;

/**
 * One answer a provider gives back to the caller of an access decision, besides the decision
 * itself.
 */
public interface AccessResponse
{
    Result getResult();

    /**
     * The contexts holding the returned values.
     */
    ContextHandler[] getContexts();
}
