// Stand-in for the policy platform's resource type entry (outside code that cannot be had here).
package oracle.security.jps.az.internal.common.info;

import java.util.ArrayList;
import java.util.Collection;

import oracle.security.jps.az.common.info.ResourceTypeEntry;

/**
 * A resource type: its name, its actions and the action that stands for all of them (or null).
 */
public class ResourceTypeEntryImpl implements ResourceTypeEntry
{
    private final String name;
    private final Collection<String> actions;
    private final String allAction;

    public ResourceTypeEntryImpl(String name, Collection<String> actions, String allAction)
    {
        this.name = name;
        this.actions = new ArrayList<String>(actions);
        this.allAction = allAction;
    }

    public String getName()
    {
        return name;
    }

    public Collection<String> getActions()
    {
        return actions;
    }

    public String getAllAction()
    {
        return allAction;
    }
}
