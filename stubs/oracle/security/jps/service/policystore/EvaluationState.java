// Stand-in for the policy platform's EvaluationState (outside code that cannot be had here).
package oracle.security.jps.service.policystore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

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

    private final Map<String, EvaluationResult> policySetResults = new HashMap<String, EvaluationResult>();
    private final Map<String, EvaluationResult> policyResults = new HashMap<String, EvaluationResult>();
    private final Map<String, EvaluationResult> ruleResults = new HashMap<String, EvaluationResult>();
    private final Map<String, RuleEffect> ruleEffects = new HashMap<String, RuleEffect>();

    /** The registered states; a set's members and a policy's rules, in evaluation order. */
    private final Map<String, PolicySetState> policySetStates = new HashMap<String, PolicySetState>();
    private final Map<String, PolicyState> policyStates = new HashMap<String, PolicyState>();
    private final Set<String> policySetsUnderEvaluation = new HashSet<String>();
    private final Set<String> completePolicySets = new HashSet<String>();
    private final Set<String> completePolicies = new HashSet<String>();

    private final Map<String, List<String>> allowMembers = new HashMap<String, List<String>>();
    private final Map<String, List<String>> denyMembers = new HashMap<String, List<String>>();
    private final Map<String, List<String>> allowRules = new HashMap<String, List<String>>();
    private final Map<String, List<String>> denyRules = new HashMap<String, List<String>>();

    /** Obligations and advices by result, object name and object type. */
    private final Map<List<Object>, ObligationsAdviceHolder> obligationsAdvices =
        new HashMap<List<Object>, ObligationsAdviceHolder>();

    public EvaluationState(String topPolicySetName)
    {
        this.topPolicySetName = topPolicySetName;
    }

    /**
     * Starts the state of the named policy set and returns it. For a set that is still under
     * evaluation (a cycle of set references) the registered state is kept and a detached one is
     * returned.
     */
    public PolicySetState createPolicySetEvaluationState(String policySetName)
    {
        PolicySetState state = new PolicySetState();
        if (policySetsUnderEvaluation.add(policySetName))
            policySetStates.put(policySetName, state);
        return state;
    }

    /**
     * Starts the state of the named policy and returns it.
     */
    public PolicyState createPolicyEvaluationState(String policyName)
    {
        PolicyState state = new PolicyState();
        policyStates.put(policyName, state);
        return state;
    }

    /**
     * Records the final result of the whole evaluation.
     */
    public void setEvaluationComplete(EvaluationResult result)
    {
        policySetResults.put(topPolicySetName, result);
        policySetsUnderEvaluation.remove(topPolicySetName);
    }

    /**
     * Result recorded for the named policy; NOT_EVALUATED when there is none.
     */
    public EvaluationResult getResultForPolicy(String policyName)
    {
        return resultOf(policyResults, policyName);
    }

    /**
     * Result recorded for the named policy set; NOT_EVALUATED when there is none.
     */
    public EvaluationResult getResultForPolicySet(String policySetName)
    {
        return resultOf(policySetResults, policySetName);
    }

    /**
     * Result recorded for the named rule; NOT_EVALUATED when there is none.
     */
    public EvaluationResult getResultForRule(String ruleName)
    {
        return resultOf(ruleResults, ruleName);
    }

    private static EvaluationResult resultOf(Map<String, EvaluationResult> results, String name)
    {
        EvaluationResult result = results.get(name);
        return result == null ? EvaluationResult.NOT_EVALUATED : result;
    }

    /**
     * Result of a member as listed by getEvaluatedMembersForPolicySet: the reference followed by
     * "P" for a policy or "S" for a policy set.
     */
    public EvaluationResult getResultForPolicySetMember(String encodedMember)
    {
        String reference = encodedMember.substring(0, encodedMember.length() - 1);
        return encodedMember.endsWith("S") ? getResultForPolicySet(reference) : getResultForPolicy(reference);
    }

    /**
     * The members recorded so far for the named policy set, in evaluation order, each as the
     * reference followed by "P" (policy) or "S" (policy set).
     */
    public List<String> getEvaluatedMembersForPolicySet(String policySetName)
    {
        PolicySetState state = policySetStates.get(policySetName);
        return state == null ? Collections.<String>emptyList() : new ArrayList<String>(state.members);
    }

    /**
     * The rules recorded so far for the named policy, in evaluation order.
     */
    public List<String> getEvaluatedRulesForPolicy(String policyName)
    {
        PolicyState state = policyStates.get(policyName);
        return state == null ? Collections.<String>emptyList() : new ArrayList<String>(state.rules);
    }

    /**
     * The effect recorded with the named rule, or null.
     */
    public RuleEffect getRuleEffect(String ruleName)
    {
        return ruleEffects.get(ruleName);
    }

    public void setPolicySetEvaluationComplete(String policySetName)
    {
        completePolicySets.add(policySetName);
    }

    public boolean isPolicySetEvaluationComplete(String policySetName)
    {
        return completePolicySets.contains(policySetName);
    }

    /**
     * True from the start of the named policy set until its result is recorded by its parent (or
     * as the result of the whole evaluation).
     */
    public boolean isPolicySetUnderEvaluation(String policySetName)
    {
        return policySetsUnderEvaluation.contains(policySetName);
    }

    public void setPolicyEvaluationComplete(String policyName)
    {
        completePolicies.add(policyName);
    }

    public boolean isPolicyEvaluationComplete(String policyName)
    {
        return completePolicies.contains(policyName);
    }

    /**
     * Replaces the result recorded for the named policy.
     */
    public void changePolicyEvaluationResult(String policyName, EvaluationResult result)
    {
        policyResults.put(policyName, result);
    }

    /**
     * The obligations and advices recorded for the named object (a policy set, policy or rule, as
     * told by objectType) under the given result; null when there are none.
     */
    public ObligationsAdviceHolder getObligationsAdviceHolder(EvaluationResult result, String name, int objectType)
    {
        return obligationsAdvices.get(Arrays.<Object>asList(result, name, objectType));
    }

    /**
     * The members of the named policy set that yielded PERMIT; the list may be changed.
     */
    public List<String> getMutableAllowMembersForPolicySet(String policySetName)
    {
        return listOf(allowMembers, policySetName);
    }

    /**
     * The members of the named policy set that yielded DENY; the list may be changed.
     */
    public List<String> getMutableDenyMembersForPolicySet(String policySetName)
    {
        return listOf(denyMembers, policySetName);
    }

    /**
     * The rules of the named policy that yielded PERMIT; the list may be changed.
     */
    public List<String> getMutableAllowResultRulesForPolicy(String policyName)
    {
        return listOf(allowRules, policyName);
    }

    /**
     * The rules of the named policy that yielded DENY; the list may be changed.
     */
    public List<String> getMutableDenyResultRulesForPolicy(String policyName)
    {
        return listOf(denyRules, policyName);
    }

    private static List<String> listOf(Map<String, List<String>> lists, String name)
    {
        List<String> list = lists.get(name);
        if (list == null)
        {
            list = new ArrayList<String>();
            lists.put(name, list);
        }
        return list;
    }

    /**
     * Records one attribute assignment of an obligation of the named object under the given
     * result. The assignment fields are all null for an obligation without assignments.
     */
    public void putEvalObligation(String obligationName, String assignmentName, Object value, String category,
                                  String issuer, EvaluationResult result, String objectName, int objectType)
    {
        put(holderOf(result, objectName, objectType).getObligations(), obligationName, assignmentName, value,
            category, issuer);
    }

    /**
     * Records one attribute assignment of an advice; same parameters as putEvalObligation.
     */
    public void putEvalAdvice(String adviceName, String assignmentName, Object value, String category,
                              String issuer, EvaluationResult result, String objectName, int objectType)
    {
        put(holderOf(result, objectName, objectType).getAdvices(), adviceName, assignmentName, value, category,
            issuer);
    }

    private ObligationsAdviceHolder holderOf(EvaluationResult result, String objectName, int objectType)
    {
        List<Object> key = Arrays.<Object>asList(result, objectName, objectType);
        ObligationsAdviceHolder holder = obligationsAdvices.get(key);
        if (holder == null)
        {
            holder = new ObligationsAdviceHolder(new LinkedHashMap<String, Map<String, AttributeValueHolder>>(),
                                                 new LinkedHashMap<String, Map<String, AttributeValueHolder>>());
            obligationsAdvices.put(key, holder);
        }
        return holder;
    }

    private static void put(Map<String, Map<String, AttributeValueHolder>> map, String name, String assignmentName,
                            Object value, String category, String issuer)
    {
        Map<String, AttributeValueHolder> assignments = map.get(name);
        if (assignments == null)
        {
            assignments = new LinkedHashMap<String, AttributeValueHolder>();
            map.put(name, assignments);
        }
        if (assignmentName != null)
            assignments.put(assignmentName, new AttributeValueHolder(value, category, issuer));
    }

    /**
     * The evaluation state of one policy set: its evaluated members and their results.
     */
    public class PolicySetState
    {
        private final List<String> members = new ArrayList<String>();

        public void addEvaluatedPolicy(String policyName)
        {
            members.add(policyName + "P");
        }

        public void addEvaluatedPolicySet(String policySetName)
        {
            members.add(policySetName + "S");
        }

        public void setPolicyEvaluationResult(String policyName, EvaluationResult result, PolicyState policyState)
        {
            policyResults.put(policyName, result);
            addEvaluatedPolicy(policyName);
        }

        /**
         * Records a member set's result; that set's evaluation ends here unless the state given is
         * a detached one (see createPolicySetEvaluationState).
         */
        public void setPolicySetEvaluationResult(String policySetName, EvaluationResult result,
                                                 PolicySetState policySetState)
        {
            policySetResults.put(policySetName, result);
            if (policySetStates.get(policySetName) == policySetState)
                policySetsUnderEvaluation.remove(policySetName);
            addEvaluatedPolicySet(policySetName);
        }
    }

    /**
     * The evaluation state of one policy: its evaluated rules and their results.
     */
    public class PolicyState
    {
        private final List<String> rules = new ArrayList<String>();

        public void addEvaluatedRule(String ruleName)
        {
            rules.add(ruleName);
        }

        /**
         * Records a rule that ended in error.
         */
        public void setRuleEvaluationResult(String ruleName, RuleEffect effect, ErrorType errorType, Exception error)
        {
            record(ruleName, effect, EvaluationResult.INDETERMINATE);
        }

        public void setRuleEvaluationResult(String ruleName, RuleEffect effect, EvaluationResult result)
        {
            record(ruleName, effect, result);
        }

        private void record(String ruleName, RuleEffect effect, EvaluationResult result)
        {
            ruleResults.put(ruleName, result);
            ruleEffects.put(ruleName, effect);
            rules.add(ruleName);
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
