// Stand-in for the host security framework's ContextHandlerImpl (outside code that cannot be had here).
package com.bea.security.service;

import java.util.LinkedHashMap;
import java.util.Map;

import weblogic.security.service.ContextElement;
import weblogic.security.service.ContextHandler;

/**
 * A ContextHandler that is filled element by element. An element added under a name already held
 * replaces the earlier one.
 */
public class ContextHandlerImpl implements ContextHandler
{
    /**
     * Given by the (boolean) constructor; the callers pass false and do not show its meaning.
     */

    private Map elements = new LinkedHashMap();

    public ContextHandlerImpl()
    {
    }

    public ContextHandlerImpl(boolean flag)
    {
    }

    public void addElement(ContextElement element)
    {
        elements.put(element.getName(), element);
    }

    /**
     * The names of the elements, in the order they were first added; an element may have no value.
     */
    public String[] getNames()
    {
        return (String[]) elements.keySet().toArray(new String[elements.size()]);
    }

    public Object getValue(String name)
    {
        ContextElement element = (ContextElement) elements.get(name);
        return (element == null) ? null : element.getValue();
    }
}
