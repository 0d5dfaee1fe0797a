// Stand-in for the policy platform's ObligationImpl (outside code that cannot be had here).
package oracle.security.jps.az.internal.runtime.util;

import oracle.security.jps.az.Obligation;

/**
 * An obligation that collects its attribute assignments one by one.
 */
public class ObligationImpl implements Obligation
{
    private final String name;

    public ObligationImpl(String name)
    {
        this.name = name;
    }

    /**
     * Adds an attribute assignment.
     */
    public void addAttribute(String name, Object value)
    {
        throw new UnsupportedOperationException("unwritten");
    }
}
