// Stand-in for the policy platform's ObligationImpl (outside code that cannot be had here).
package oracle.security.jps.az.internal.runtime.util;

import java.util.LinkedHashMap;
import java.util.Map;

import oracle.security.jps.az.Obligation;

/**
 * An obligation that collects its attribute assignments one by one.
 */
public class ObligationImpl implements Obligation
{
    private final Map<String, Object> attributes = new LinkedHashMap<String, Object>();

    public ObligationImpl(String name)
    {
    }

    /**
     * Adds an attribute assignment.
     */
    public void addAttribute(String name, Object value)
    {
        attributes.put(name, value);
    }
}
