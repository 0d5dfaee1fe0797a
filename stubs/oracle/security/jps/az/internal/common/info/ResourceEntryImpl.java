// Stand-in for the policy platform's resource entry (outside code that cannot be had here).
package oracle.security.jps.az.internal.common.info;

import java.util.LinkedHashMap;
import java.util.Map;

import oracle.security.jps.az.common.info.AttributeEntry;
import oracle.security.jps.az.common.info.ResourceEntry;

/**
 * A resource: its name, the name of its type and its attributes (entries that carry values).
 * A name "a/b" makes the resource a child of "a".
 */
public class ResourceEntryImpl implements ResourceEntry
{
    private final String name;
    private final String type;
    private final Map<String, AttributeEntry> attributes = new LinkedHashMap<String, AttributeEntry>();

    public ResourceEntryImpl(String name, String type)
    {
        this.name = name;
        this.type = type;
    }

    public String getName()
    {
        return name;
    }

    public String getType()
    {
        return type;
    }

    /**
     * The attribute of that name, or null.
     */
    public AttributeEntry getAttribute(String attributeName)
    {
        return attributes.get(attributeName);
    }

    public String toString()
    {
        return type + ":" + name;
    }
}
