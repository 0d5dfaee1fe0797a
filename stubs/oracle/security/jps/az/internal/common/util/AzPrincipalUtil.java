// Stand-in for the policy platform's AzPrincipalUtil (outside code that cannot be had here).
package oracle.security.jps.az.internal.common.util;

import oracle.security.jps.principals.JpsAnonymousRole;
import oracle.security.jps.principals.JpsAuthenticatedRole;

/**
 * Creates the well-known role principals.
 */
public class AzPrincipalUtil
{
    /**
     * The role every caller without principals holds.
     */
    public static JpsAnonymousRole createJpsAnonymousRole()
    {
        throw new UnsupportedOperationException("unwritten");
    }

    /**
     * The role every authenticated caller holds.
     */
    public static JpsAuthenticatedRole createJpsAuthenticatedRole()
    {
        throw new UnsupportedOperationException("unwritten");
    }
}
