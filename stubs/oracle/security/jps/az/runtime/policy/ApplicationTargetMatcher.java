// Stand-in for the policy platform's ApplicationTargetMatcher (outside code that cannot be had here).
package oracle.security.jps.az.runtime.policy;

import oracle.security.jps.az.common.info.RuntimePolicySet;
import oracle.security.jps.az.common.policy.TargetResult;

/**
 * Matches the targets of an application's sets, policies and rules against a request.
 */
public interface ApplicationTargetMatcher
{
    /**
     * The top policy set for the request, never null; a synthesized default set when no explicit
     * set applies.
     */
    RuntimePolicySet getApplicablePolicySet(PDPEvaluationContext context);

    TargetResult matchTargetForPolicySet(PDPEvaluationContext context, String policySetName);

    TargetResult matchTargetForPolicy(PDPEvaluationContext context, String policyName);

    TargetResult matchTargetForPolicyRule(PDPEvaluationContext context, String ruleName);
}
