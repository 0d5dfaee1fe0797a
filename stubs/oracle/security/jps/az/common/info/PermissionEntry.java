// Stand-in for the policy platform's PermissionEntry (outside code that cannot be had here).
package oracle.security.jps.az.common.info;

import java.security.Permission;

/**
 * A Java permission named by a policy.
 */
public interface PermissionEntry
{
    /**
     * The permission class name, or null when the entry is not a real permission.
     */
    String getClassName();

    Permission getPermission();
}
