// Stand-in for the policy platform's JpsModuleType (outside code that cannot be had here).
package oracle.security.jps.util;

/**
 * The platform's modules. Each constant knows the name of its logger.
 */
public enum JpsModuleType
{
    AUTHORIZATION("oracle.security.jps.authorization");

    private final String loggerName;

    JpsModuleType(String loggerName)
    {
        this.loggerName = loggerName;
    }

    public String getLoggerName()
    {
        return loggerName;
    }
}
