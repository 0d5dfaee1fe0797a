// Stand-in for the policy platform's JpsContextFactory (outside code that cannot be had here).
package oracle.security.jps;

/**
 * Entry point to the platform's service registry. The host builds the context with its services
 * and installs it here; until then the context holds no services.
 */
public class JpsContextFactory
{
    private static final JpsContextFactory FACTORY = new JpsContextFactory();

    private volatile JpsContext context = new JpsContextImpl();

    /**
     * Returns the process-wide factory.
     */
    public static JpsContextFactory getContextFactory() throws JpsException
    {
        return FACTORY;
    }

    /**
     * Returns the context that holds the configured services.
     */
    public JpsContext getContext() throws JpsException
    {
        // This stub returns whatever setContext installed; the platform builds its context from
        // its configuration instead.
        return context;
    }

    /**
     * Installs the context that the host configured.
     */
    public void setContext(JpsContext context)
    {
        this.context = context;
    }
}
