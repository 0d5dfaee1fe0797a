// Stand-in for the policy platform's ResourceEntry (outside code that cannot be had here).
package oracle.security.jps.az.common.info;

/**
 * A resource of an application.
 */
public interface ResourceEntry
{
    String getName();

    /**
     * Name of the resource type.
     */
    String getType();
}
