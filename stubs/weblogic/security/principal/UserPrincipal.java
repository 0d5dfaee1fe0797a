// Stand-in for the host security framework's user principal (outside code that cannot be had here).
package weblogic.security.principal;

import java.security.Principal;

/**
 * A user of the host's security realm, as a principal of an authenticated Subject. Two user
 * principals are equal when their names are.
 */
public class UserPrincipal implements Principal
{
    private String name;

    public UserPrincipal(String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return name;
    }

    public boolean equals(Object other)
    {
        return other instanceof UserPrincipal && name.equals(((UserPrincipal) other).name);
    }

    public int hashCode()
    {
        return name.hashCode();
    }

    public String toString()
    {
        return name;
    }
}
