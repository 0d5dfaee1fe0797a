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

    /**
     * Starts a fresh record for the current thread.
     */
    public static void initializePolicyMatchInfoInstance()
    {
        throw new UnsupportedOperationException("unwritten");
    }

    /**
     * The record of the current thread, created when there is none.
     */
    public static PolicyMatchInfo getPolicyMatchInfoInstance()
    {
        throw new UnsupportedOperationException("unwritten");
    }

    /**
     * Drops the record of the current thread.
     */
    public static void clearPolicyMatchInfoInstance()
    {
        throw new UnsupportedOperationException("unwritten");
    }

    /**
     * Target-match records by rule name, never null.
     */
    public Map<String, List<Object>> getPolicyRuleTargetMatchRecords()
    {
        return policyRuleTargetMatchRecords;
    }
}
