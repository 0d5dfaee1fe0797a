// Stand-in for the policy platform's OESLogger (outside code that cannot be had here).
package oracle.security.jps.internal.policystore;

import java.util.logging.Logger;

import oracle.security.jps.util.JpsBundleType;

/**
 * Hands out the loggers of the authorization components. A logger's messages are keys
 * (JPS-nnnnn) of the policy-store message bundle.
 */
public class OESLogger
{
    /** Category of the authorization provider and its engine. */
    public static final String ATZ_PROVIDER = "oracle.security.oes.authorization";

    /** Category of the engine's policy distribution (local policy files and their updates). */
    public static final String ATZ_PROVIDER_PD = "oracle.security.oes.authorization.pd";

    /**
     * The logger named category + "." + the class name, bound to the policy-store bundle.
     */
    public static Logger getLogger(String category, Class cls)
    {
        return Logger.getLogger(category + "." + cls.getName(), JpsBundleType.POLICYSTORE.getBundleName());
    }
}
