// Stand-in for the policy platform's JpsContextFactory (outside code that cannot be had here).
package oracle.security.jps;

/**
 * Entry point to the platform's service registry.
 */
public class JpsContextFactory
{
    /**
     * Returns the process-wide factory.
     */
    public static JpsContextFactory getContextFactory() throws JpsException
    {
        throw new UnsupportedOperationException("unwritten");
    }

    /**
     * Returns the context that holds the configured services.
     */
    public JpsContext getContext() throws JpsException
    {
        throw new UnsupportedOperationException("unwritten");
    }
}
