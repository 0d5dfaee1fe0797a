// Stand-in for the policy platform's ConstraintEvaluator (outside code that cannot be had here).
package oracle.security.jps.az.runtime.policy;

import java.util.List;

import oracle.security.jps.az.common.info.AttributeValueAssertion;
import oracle.security.jps.az.common.info.MatchEvaluation;

/**
 * Evaluates target constraints against the request, on behalf of the decision point.
 */
public interface ConstraintEvaluator
{
    /**
     * Evaluates all assertions; matchedAssertions receives those that matched.
     */
    MatchEvaluation evaluateConstraint(PDPEvaluationContext context,
                                       List<AttributeValueAssertion> assertions,
                                       List<AttributeValueAssertion> matchedAssertions);
}
