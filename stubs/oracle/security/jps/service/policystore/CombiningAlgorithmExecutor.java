// Stand-in for the policy platform's CombiningAlgorithmExecutor (outside code that cannot be had here).
package oracle.security.jps.service.policystore;

import java.util.Map;

/**
 * Runs a combining algorithm over the results recorded in an EvaluationState. One executor may
 * serve several algorithms; the algorithm is named on every call.
 */
public interface CombiningAlgorithmExecutor
{
    /**
     * Combines the members of a policy set. memberName is the member just evaluated, or null when
     * all members are combined at once. parameters are the algorithm's parameters, or null.
     */
    EvaluationState.EvaluationResult combineSetMember(String algorithmName, String policySetName,
                                                      String memberName, Map<String, Object> parameters,
                                                      EvaluationState state)
        throws CombiningAlgorithmException;

    /**
     * Combines the rules of a policy. ruleName is the rule just evaluated, or null when all rules
     * are combined at once. parameters are the algorithm's parameters, or null.
     */
    EvaluationState.EvaluationResult combineRule(String algorithmName, String policyName,
                                                 String ruleName, Map<String, Object> parameters,
                                                 EvaluationState state)
        throws CombiningAlgorithmException;
}
