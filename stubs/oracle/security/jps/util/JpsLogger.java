// Stand-in for the policy platform's JpsLogger (outside code that cannot be had here).
package oracle.security.jps.util;

import java.util.logging.Logger;

/**
 * Hands out the platform's module loggers. Their messages are keys of a message bundle.
 */
public class JpsLogger
{
    public static Logger getLogger(JpsModuleType module, JpsBundleType bundle)
    {
        return Logger.getLogger(module.getLoggerName(), bundle.getBundleName());
    }
}
