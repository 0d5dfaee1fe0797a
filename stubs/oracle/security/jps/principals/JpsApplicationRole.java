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

    /**
     * Equal to a role of the same class with the same name and application id (ignoring case).
     */
    public boolean equals(Object other)
    {
        if (other == null || other.getClass() != getClass())
            return false;
        JpsApplicationRole role = (JpsApplicationRole) other;
        return (name == null ? role.name == null : name.equals(role.name))
            && (appID == null ? role.appID == null : appID.equalsIgnoreCase(role.appID));
    }

    public int hashCode()
    {
        return (name == null ? 0 : name.hashCode()) * 31 + (appID == null ? 0 : appID.toLowerCase().hashCode());
    }

    public String toString()
    {
        return appID + "/" + name;
    }
}
