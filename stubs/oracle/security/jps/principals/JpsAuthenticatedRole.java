// Stand-in for the policy platform's JpsAuthenticatedRole (outside code that cannot be had here).
package oracle.security.jps.principals;

/**
 * The role every authenticated subject is given.
 */
public class JpsAuthenticatedRole extends JpsApplicationRole
{
    public JpsAuthenticatedRole(String appID, String name)
    {
        super(appID, name);
    }
}
