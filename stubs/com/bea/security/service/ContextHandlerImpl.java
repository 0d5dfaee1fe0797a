// Stand-in for the host security framework's ContextHandlerImpl (outside code that cannot be had here).
package com.bea.security.service;

import weblogic.security.service.ContextElement;
import weblogic.security.service.ContextHandler;

/**
 * A ContextHandler that is filled element by element.
 */
public class ContextHandlerImpl implements ContextHandler
{
    /**
     * Given by the (boolean) constructor; the callers pass false and do not show its meaning.
     */
    private boolean flag;

    public ContextHandlerImpl()
    {
    }

    public ContextHandlerImpl(boolean flag)
    {
        this.flag = flag;
    }

    public void addElement(ContextElement element)
    {
        throw new UnsupportedOperationException("unwritten");
    }

    public Object getValue(String name)
    {
        throw new UnsupportedOperationException("unwritten");
    }
}
