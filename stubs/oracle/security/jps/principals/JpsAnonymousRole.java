// Stand-in for the policy platform's JpsAnonymousRole (outside code that cannot be had here).
package oracle.security.jps.principals;

/**
 * The role every unauthenticated (anonymous) subject is given.
 */
public class JpsAnonymousRole extends JpsApplicationRole
{
    public JpsAnonymousRole(String appID, String name)
    {
        super(appID, name);
    }
}
