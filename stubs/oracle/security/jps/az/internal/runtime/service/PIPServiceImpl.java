// Stand-in for the policy platform's PIP service implementation (outside code that cannot be had here).
package oracle.security.jps.az.internal.runtime.service;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import oracle.security.jps.az.service.PIPService;

/**
 * A configured attribute source, filled by the host: its properties ("type", "ldap.url",
 * "jdbc.url", ...) and, per attribute, the attribute's properties ("query", "cached", "ttl").
 */
public class PIPServiceImpl implements PIPService
{
    private final String name;

    private final Map<String, String> properties = new HashMap<String, String>();

    private final Map<String, Map<String, String>> attributes = new LinkedHashMap<String, Map<String, String>>();

    public PIPServiceImpl(String name)
    {
        this.name = name;
    }

    public void setProperty(String property, String value)
    {
        properties.put(property, value);
    }

    public void setAttributeProperty(String attributeName, String property, String value)
    {
        attributes.computeIfAbsent(attributeName, k -> new HashMap<String, String>()).put(property, value);
    }

    public String getName()
    {
        return name;
    }

    public Map<String, String> getProperties()
    {
        return properties;
    }

    public Set<String> getAttributeNames()
    {
        return attributes.keySet();
    }

    /**
     * A copy, which the caller may change.
     */
    public Map<String, String> getAttributeProperties(String attributeName)
    {
        return new HashMap<String, String>(attributes.get(attributeName));
    }
}
