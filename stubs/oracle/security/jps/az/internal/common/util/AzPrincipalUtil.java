// Stand-in for the policy platform's AzPrincipalUtil (outside code that cannot be had here).
package oracle.security.jps.az.internal.common.util;

import java.security.Principal;

import oracle.security.jps.principals.JpsAnonymousRole;
import oracle.security.jps.principals.JpsAuthenticatedRole;
import oracle.security.jps.service.policystore.ApplicationRole;

/**
 * Creates the well-known role principals and compares principals.
 */
public class AzPrincipalUtil
{
    /**
     * The role every caller without principals holds. It belongs to no one application.
     */
    public static JpsAnonymousRole createJpsAnonymousRole()
    {
        return new JpsAnonymousRole(null, "anonymous");
    }

    /**
     * The role every authenticated caller holds. It belongs to no one application.
     */
    public static JpsAuthenticatedRole createJpsAuthenticatedRole()
    {
        return new JpsAuthenticatedRole(null, "authenticated");
    }

    /**
     * True when the held principal is the granted one: equal, or, for principals that are not
     * application roles, of the same class with the same name.
     */
    public static boolean matches(Principal granted, Principal held)
    {
        if (granted.equals(held))
            return true;
        return !(granted instanceof ApplicationRole) && granted.getClass() == held.getClass()
            && granted.getName() != null && granted.getName().equals(held.getName());
    }
}
