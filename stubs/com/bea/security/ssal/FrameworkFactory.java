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
     * host server. The stand-in host (host.ExampleHost and the tests) is a host server.
     */
    public static boolean isALESFramework()
    {
        return false;
    }
}
