// Stand-in for the policy platform's ResourceTypeEntry (outside code that cannot be had here).
package oracle.security.jps.az.common.info;

import java.util.Collection;

/**
 * A resource type of an application and the actions it defines.
 */
public interface ResourceTypeEntry
{
    /**
     * The actions, never null.
     */
    Collection<String> getActions();

    /**
     * The action that stands for all actions, or null.
     */
    String getAllAction();
}
