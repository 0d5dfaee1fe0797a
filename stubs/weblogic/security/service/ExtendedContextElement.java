// Stand-in for the host security framework's ExtendedContextElement (outside code that cannot be had here).
package weblogic.security.service;

/**
 * A context element whose name belongs to a namespace.
 */
public class ExtendedContextElement extends ContextElement
{

    public ExtendedContextElement(String namespace, String name, Object value)
    {
        super(name, value);
    }
}
