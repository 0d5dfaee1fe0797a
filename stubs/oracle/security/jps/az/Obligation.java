// Stand-in for the policy platform's Obligation (outside code that cannot be had here).
package oracle.security.jps.az;

import java.util.Map;

/**
 * An obligation handed back to the host with a decision: a name and its attribute assignments.
 */
public interface Obligation
{
    String getName();

    /**
     * The assigned values by assignment name.
     */
    Map<String, Object> getAttributes();
}
