// Stand-in for the policy platform's DenyOverridesCombiner (outside code that cannot be had here).
package oracle.security.jps.az.common.info;

import java.security.Permission;
import java.security.PermissionCollection;

/**
 * Combines granted and denied permissions so that a denied permission wins.
 */
public class DenyOverridesCombiner
{
    public DenyOverridesCombiner()
    {
    }

    /**
     * True when the granted permissions imply the permission and the denied ones do not.
     */
    public boolean implies(PermissionCollection granted, PermissionCollection denied, Permission permission)
    {
        return granted.implies(permission) && !denied.implies(permission);
    }
}
