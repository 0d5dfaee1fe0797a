// Stand-in for the policy platform's JpsApplicationRole (outside code that cannot be had here).
package oracle.security.jps.principals;

import oracle.security.jps.service.policystore.ApplicationRole;

/**
 * A role principal of one application: the role name and the id of the application that
 * defines it.
 */
public class JpsApplicationRole implements ApplicationRole
{
    private String appID;
    private String name;

    public JpsApplicationRole(String appID, String name)
    {
        this.appID = appID;
        this.name = name;
    }

    public String getAppID()
    {
        return appID;
    }

    public String getName()
    {
        return name;
    }
}
