// Stand-in for the host security framework's ContextElement (outside code that cannot be had here).
package weblogic.security.service;

/**
 * One named value of a ContextHandler. The value may be absent.
 */
public class ContextElement
{
    private String name;
    private Object value;

    public ContextElement(String name)
    {
        this.name = name;
    }

    public ContextElement(String name, Object value)
    {
        this.name = name;
        this.value = value;
    }

    public String getName()
    {
        return name;
    }

    public Object getValue()
    {
        return value;
    }
}
