// Stand-in for the policy platform's EvaluationState (outside code that cannot be had here).
package oracle.security.jps.service.policystore;

import java.util.List;
import java.util.Map;

/**
 * The results of one request's evaluation, from the top policy set down to the rules: which
 * policy sets, policies and rules were evaluated, with what result, and the obligations and
 * advices each produced. Combining algorithms read and change it.
 */
public class EvaluationState
{
    /**
     * Result of a rule, policy, policy set or of the whole evaluation.
     */
    public enum EvaluationResult
    {
        PERMIT, DENY, NOT_APPLICABLE, INDETERMINATE, NOT_EVALUATED
    }

    /**
     * Why a rule ended in error.
     */
    public enum ErrorType
    {
        PROCESSING_ERROR, MISSING_ATTRIBUTE
    }

    /**
     * The effect a rule has when it applies.
     */
    public enum RuleEffect
    {
        ALLOW, DENY
    }

    private String topPolicySetName;

    public EvaluationState(String topPolicySetName)
    {
        this.topPolicySetName = topPolicySetName;
    }

    /**
     * Starts the state of the named policy set and returns it.
     */
    public PolicySetState createPolicySetEvaluationState(String policySetName)
    {
        throw new UnsupportedOperationException("unwritten");
    }

    /**
     * Starts the state of the named policy and returns it.
     */
    public PolicyState createPolicyEvaluationState(String policyName)
    {
        throw new UnsupportedOperationException("unwritten");
    }

    /**
     * Records the final result of the whole evaluation.
     */
    public void setEvaluationComplete(EvaluationResult result)
    {
        throw new UnsupportedOperationException("unwritten");
    }

    /**
     * Result recorded for the named policy; NOT_EVALUATED when there is none.
     */
    public EvaluationResult getResultForPolicy(String policyName)
    {
        throw new UnsupportedOperationException("unwritten");
    }

    /**
     * Result recorded for the named policy set; NOT_EVALUATED when there is none.
     */
    public EvaluationResult getResultForPolicySet(String policySetName)
    {
        throw new UnsupportedOperationException("unwritten");
    }

    /**
     * Result recorded for the named rule; NOT_EVALUATED when there is none.
     */
    public EvaluationResult getResultForRule(String ruleName)
    {
        throw new UnsupportedOperationException("unwritten");
    }

    public void setPolicySetEvaluationComplete(String policySetName)
    {
        throw new UnsupportedOperationException("unwritten");
    }

    public boolean isPolicySetEvaluationComplete(String policySetName)
    {
        throw new UnsupportedOperationException("unwritten");
    }

    /**
     * True while the named policy set has been started but not completed.
     */
    public boolean isPolicySetUnderEvaluation(String policySetName)
    {
        throw new UnsupportedOperationException("unwritten");
    }

    public void setPolicyEvaluationComplete(String policyName)
    {
        throw new UnsupportedOperationException("unwritten");
    }

    public boolean isPolicyEvaluationComplete(String policyName)
    {
        throw new UnsupportedOperationException("unwritten");
    }

    /**
     * Replaces the result recorded for the named policy.
     */
    public void changePolicyEvaluationResult(String policyName, EvaluationResult result)
    {
        throw new UnsupportedOperationException("unwritten");
    }

    /**
     * The obligations and advices recorded for the named object (a policy set, policy or rule, as
     * told by objectType) under the given result; null when there are none.
     */
    public ObligationsAdviceHolder getObligationsAdviceHolder(EvaluationResult result, String name, int objectType)
    {
        throw new UnsupportedOperationException("unwritten");
    }

    /**
     * The members of the named policy set that yielded PERMIT; the list may be changed.
     */
    public List<String> getMutableAllowMembersForPolicySet(String policySetName)
    {
        throw new UnsupportedOperationException("unwritten");
    }

    /**
     * The members of the named policy set that yielded DENY; the list may be changed.
     */
    public List<String> getMutableDenyMembersForPolicySet(String policySetName)
    {
        throw new UnsupportedOperationException("unwritten");
    }

    /**
     * The rules of the named policy that yielded PERMIT; the list may be changed.
     */
    public List<String> getMutableAllowResultRulesForPolicy(String policyName)
    {
        throw new UnsupportedOperationException("unwritten");
    }

    /**
     * The rules of the named policy that yielded DENY; the list may be changed.
     */
    public List<String> getMutableDenyResultRulesForPolicy(String policyName)
    {
        throw new UnsupportedOperationException("unwritten");
    }

    /**
     * Records one attribute assignment of an obligation of the named object under the given
     * result. The assignment fields are all null for an obligation without assignments.
     */
    public void putEvalObligation(String obligationName, String assignmentName, Object value, String category,
                                  String issuer, EvaluationResult result, String objectName, int objectType)
    {
        throw new UnsupportedOperationException("unwritten");
    }

    /**
     * Records one attribute assignment of an advice; same parameters as putEvalObligation.
     */
    public void putEvalAdvice(String adviceName, String assignmentName, Object value, String category,
                              String issuer, EvaluationResult result, String objectName, int objectType)
    {
        throw new UnsupportedOperationException("unwritten");
    }

    /**
     * The evaluation state of one policy set: its evaluated members and their results.
     */
    public class PolicySetState
    {
        public void addEvaluatedPolicy(String policyName)
        {
            throw new UnsupportedOperationException("unwritten");
        }

        public void addEvaluatedPolicySet(String policySetName)
        {
            throw new UnsupportedOperationException("unwritten");
        }

        public void setPolicyEvaluationResult(String policyName, EvaluationResult result, PolicyState policyState)
        {
            throw new UnsupportedOperationException("unwritten");
        }

        public void setPolicySetEvaluationResult(String policySetName, EvaluationResult result,
                                                 PolicySetState policySetState)
        {
            throw new UnsupportedOperationException("unwritten");
        }
    }

    /**
     * The evaluation state of one policy: its evaluated rules and their results.
     */
    public class PolicyState
    {
        public void addEvaluatedRule(String ruleName)
        {
            throw new UnsupportedOperationException("unwritten");
        }

        /**
         * Records a rule that ended in error.
         */
        public void setRuleEvaluationResult(String ruleName, RuleEffect effect, ErrorType errorType, Exception error)
        {
            throw new UnsupportedOperationException("unwritten");
        }

        public void setRuleEvaluationResult(String ruleName, RuleEffect effect, EvaluationResult result)
        {
            throw new UnsupportedOperationException("unwritten");
        }
    }

    /**
     * The obligations and advices of one object: name, then assignment name, then value.
     */
    public static class ObligationsAdviceHolder
    {
        private Map<String, Map<String, AttributeValueHolder>> obligations;
        private Map<String, Map<String, AttributeValueHolder>> advices;

        public ObligationsAdviceHolder(Map<String, Map<String, AttributeValueHolder>> obligations,
                                       Map<String, Map<String, AttributeValueHolder>> advices)
        {
            this.obligations = obligations;
            this.advices = advices;
        }

        public Map<String, Map<String, AttributeValueHolder>> getObligations()
        {
            return obligations;
        }

        public Map<String, Map<String, AttributeValueHolder>> getAdvices()
        {
            return advices;
        }
    }

    /**
     * One assigned value with the category and issuer of its assignment.
     */
    public static class AttributeValueHolder
    {
        private Object value;
        private String category;
        private String issuer;

        public AttributeValueHolder(Object value, String category, String issuer)
        {
            this.value = value;
            this.category = category;
            this.issuer = issuer;
        }

        public Object getValue()
        {
            return value;
        }

        public String getCategory()
        {
            return category;
        }

        public String getIssuer()
        {
            return issuer;
        }
    }
}
