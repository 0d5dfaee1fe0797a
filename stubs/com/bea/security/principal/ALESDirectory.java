// Stand-in for the host security framework's ALESDirectory (outside code that cannot be had here).
package com.bea.security.principal;

import java.security.Principal;

/**
 * A principal naming the directory a subject's user belongs to.
 */
public class ALESDirectory implements Principal
{
    private String name;

    public ALESDirectory(String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return name;
    }
}
