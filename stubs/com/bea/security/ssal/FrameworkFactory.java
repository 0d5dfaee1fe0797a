// Stand-in for the host security framework's FrameworkFactory (outside code that cannot be had here).
package com.bea.security.ssal;

/**
 * Tells which security framework the provider runs in.
 */
public class FrameworkFactory
{
    private FrameworkFactory()
    {
    }

    /**
     * True when the provider runs inside the engine's own security framework rather than the
     * host server; the host says so with the system property
     * com.bea.security.ssal.ownFramework=true.
     */
    public static boolean isALESFramework()
    {
        return Boolean.getBoolean("com.bea.security.ssal.ownFramework");
    }
}
