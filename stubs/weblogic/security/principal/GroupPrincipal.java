// Stand-in for the host security framework's group principal (outside code that cannot be had here).
package weblogic.security.principal;

import java.security.Principal;

/**
 * A group of the host's security realm, as a principal of an authenticated Subject. Two group
 * principals are equal when their names are.
 */
public class GroupPrincipal implements Principal
{
    private String name;

    public GroupPrincipal(String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return name;
    }

    public boolean equals(Object other)
    {
        return other instanceof GroupPrincipal && name.equals(((GroupPrincipal) other).name);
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
