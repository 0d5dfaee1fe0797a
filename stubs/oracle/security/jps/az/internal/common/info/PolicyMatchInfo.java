// Stand-in for the policy platform's PolicyMatchInfo (outside code that cannot be had here).
package oracle.security.jps.az.internal.common.info;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Per-thread record of target matches, kept for debug output while a request is evaluated.
 */
public class PolicyMatchInfo
{
    /**
     * Target-match records by rule name.
     */
    private final Map<String, List<Object>> policyRuleTargetMatchRecords =
        new HashMap<String, List<Object>>();

    private static final ThreadLocal<PolicyMatchInfo> instance = new ThreadLocal<PolicyMatchInfo>();

    /**
     * Starts a fresh record for the current thread.
     */
    public static void initializePolicyMatchInfoInstance()
    {
        instance.set(new PolicyMatchInfo());
    }

    /**
     * The record of the current thread, created when there is none.
     */
    public static PolicyMatchInfo getPolicyMatchInfoInstance()
    {
        PolicyMatchInfo info = instance.get();
        if (info == null)
        {
            info = new PolicyMatchInfo();
            instance.set(info);
        }
        return info;
    }

    /**
     * Drops the record of the current thread.
     */
    public static void clearPolicyMatchInfoInstance()
    {
        instance.remove();
    }

    /**
     * Target-match records by rule name, never null.
     */
    public Map<String, List<Object>> getPolicyRuleTargetMatchRecords()
    {
        return policyRuleTargetMatchRecords;
    }
}
