// Stand-in for the host security framework's SimpleAccessResponse (outside code that cannot be had here).
package com.bea.security.spi;

import weblogic.security.service.ContextHandler;
import weblogic.security.spi.Result;

/**
 * A fixed response: the provider that gave it (may be null), a result and the contexts holding
 * the returned values.
 */
public class SimpleAccessResponse implements AccessResponse
{
    private Result result;
    private ContextHandler[] contexts;

    public SimpleAccessResponse(Object provider, Result result, ContextHandler[] contexts)
    {
        this.result = result;
        this.contexts = contexts;
    }

    public Result getResult()
    {
        return result;
    }

    /**
     * The contexts holding the returned values, in the order the provider gave them.
     */
    public ContextHandler[] getContexts()
    {
        return contexts;
    }
}
