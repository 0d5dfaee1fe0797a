// Stand-in for the policy platform's JpsCommonUtil (outside code that cannot be had here).
package oracle.security.jps.internal.common.util;

import oracle.security.jps.principals.JpsApplicationRole;

/**
 * Small helpers around the platform's principals.
 */
public class JpsCommonUtil
{
    /**
     * Returns the role's name.
     */
    public static String getApplicationRoleName(JpsApplicationRole role)
    {
        return role.getName();
    }
}
