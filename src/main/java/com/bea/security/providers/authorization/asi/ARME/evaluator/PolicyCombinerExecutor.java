/*
 * Combines recorded results for the engine's EvaluationState. Each public method reads the names
 * evaluated so far for one policy set or policy, fetches the result for each name (and each rule's
 * effect), and passes these parallel lists to combine. combine applies the named algorithm and
 * rewrites the state's allow and deny name lists. isFinal then decides whether to mark the set or
 * policy complete. The class keeps no state of its own; everything lives in the EvaluationState
 * passed in.
 */
package com.bea.security.providers.authorization.asi.ARME.evaluator;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import oracle.security.jps.az.common.info.CombiningAlgorithmEntry.BuiltInCombiner;
import oracle.security.jps.service.policystore.CombiningAlgorithmException;
import oracle.security.jps.service.policystore.CombiningAlgorithmExecutor;
import oracle.security.jps.service.policystore.EvaluationState;
import oracle.security.jps.service.policystore.EvaluationState.EvaluationResult;
import oracle.security.jps.service.policystore.EvaluationState.RuleEffect;

/**
 * Combines the results of a policy set's members (policies and nested sets) by the named built-in
 * combining algorithm. One instance serves every algorithm; only combineSetMember is used.
 *
 * Each call combines every result recorded so far, in evaluation order, and rewrites the lists of
 * the members that yield the result. Once the result can no longer change, or the engine has
 * marked the last member, the evaluation is marked complete and the returned value is final.
 * An INDETERMINATE rule counts as Indeterminate{P} or {D} by its effect; an INDETERMINATE member
 * of a set as Indeterminate{DP}.
 */
public class PolicyCombinerExecutor implements CombiningAlgorithmExecutor
{
    public PolicyCombinerExecutor() {
    }

    public EvaluationState.EvaluationResult combineSetMember(String algorithmName, String policySetName,
                                                             String memberName, Map<String, Object> parameters,
                                                             EvaluationState state)
        throws CombiningAlgorithmException
    {
        // results is filled in the same order as members, so index i of both lists names the same
        // member; combine relies on this when it copies names.get(i) into allow or deny.
        List<String> members = state.getEvaluatedMembersForPolicySet(policySetName);
        List<EvaluationResult> results = new ArrayList<EvaluationResult>(members.size());
        for (String member : members)
        {
            results.add(state.getResultForPolicySetMember(member));
        }
        // An empty effects list tells combine that these are set members, so each INDETERMINATE
        // counts toward both Indeterminate{P} and {D}. The allow and deny lists come from the
        // state and are changed in place.
        EvaluationResult result = combine(algorithmName, members, results, new ArrayList<RuleEffect>(),
                                          state.getMutableAllowMembersForPolicySet(policySetName),
                                          state.getMutableDenyMembersForPolicySet(policySetName));
        // The set is marked complete only when a later member could not change the result;
        // otherwise the engine may pass in more members and call again.
        if (isFinal(algorithmName, result))
        {
            state.setPolicySetEvaluationComplete(policySetName);
        }
        return result;
    }

    public EvaluationState.EvaluationResult combineRule(String algorithmName, String policyName,
                                                        String ruleName, Map<String, Object> parameters,
                                                        EvaluationState state)
        throws CombiningAlgorithmException
    {
        // Rules, results and effects are built as three lists with matching indexes, in evaluated
        // order.
        List<String> rules = state.getEvaluatedRulesForPolicy(policyName);
        List<EvaluationResult> results = new ArrayList<EvaluationResult>(rules.size());
        List<RuleEffect> effects = new ArrayList<RuleEffect>(rules.size());
        for (String rule : rules)
        {
            results.add(state.getResultForRule(rule));
            effects.add(state.getRuleEffect(rule));
        }
        EvaluationResult result = combine(algorithmName, rules, results, effects,
                                          state.getMutableAllowResultRulesForPolicy(policyName),
                                          state.getMutableDenyResultRulesForPolicy(policyName));
        if (isFinal(algorithmName, result))
        {
            state.setPolicyEvaluationComplete(policyName);
        }
        return result;
    }

    /**
     * Combines the results in order. effects holds the rule effects (empty for set members).
     * allow and deny are cleared and receive the names that yield a PERMIT or DENY result.
     */
    private static EvaluationResult combine(String algorithmName, List<String> names,
                                            List<EvaluationResult> results, List<RuleEffect> effects,
                                            List<String> allow, List<String> deny)
        throws CombiningAlgorithmException
    {
        BuiltInCombiner algorithm = builtIn(algorithmName);
        // Each flag records whether any result of that kind has been seen so far; the algorithms
        // below need only these flags, the count and the first index.
        boolean permit = false, denied = false, indeterminateP = false, indeterminateD = false;
        int applicable = 0;
        int first = -1;
        for (int i = 0; i < results.size(); i++)
        {
            EvaluationResult r = results.get(i);
            // PERMIT, DENY and INDETERMINATE count as applicable, and any other result is skipped.
            // first keeps the index of the earliest applicable result, and stays -1 when there is
            // none.
            if (r == EvaluationResult.PERMIT || r == EvaluationResult.DENY
                || r == EvaluationResult.INDETERMINATE)
            {
                if (first < 0)
                {
                    first = i;
                }
                applicable++;
            }
            if (r == EvaluationResult.PERMIT)
            {
                permit = true;
            }
            else if (r == EvaluationResult.DENY)
            {
                denied = true;
            }
            else if (r == EvaluationResult.INDETERMINATE)
            {
                // A set member has a null effect, so it raises both flags. A DENY rule raises only
                // indeterminateD, and an ALLOW rule raises only indeterminateP.
                RuleEffect effect = effects.isEmpty() ? null : effects.get(i);
                indeterminateP |= (effect != RuleEffect.DENY);
                indeterminateD |= (effect != RuleEffect.ALLOW);
            }
        }

        EvaluationResult result;
        switch (algorithm)
        {
            case DENY_OVERRIDES:
            case ORDERED_DENY_OVERRIDES:
                // Example: a PERMIT plus an INDETERMINATE from an ALLOW rule sets permit and
                // indeterminateP but not indeterminateD, so the result is PERMIT. The same pair
                // where the indeterminate comes from a DENY rule gives INDETERMINATE.
                result = denied ? EvaluationResult.DENY
                       : indeterminateD ? EvaluationResult.INDETERMINATE
                       : permit ? EvaluationResult.PERMIT
                       : indeterminateP ? EvaluationResult.INDETERMINATE
                       : EvaluationResult.NOT_APPLICABLE;
                break;
            case PERMIT_OVERRIDES:
            case ORDERED_PERMIT_OVERRIDES:
                // This mirrors the deny case. Example: a DENY plus an INDETERMINATE set member
                // raises indeterminateP, so the result is INDETERMINATE rather than DENY.
                result = permit ? EvaluationResult.PERMIT
                       : indeterminateP ? EvaluationResult.INDETERMINATE
                       : denied ? EvaluationResult.DENY
                       : indeterminateD ? EvaluationResult.INDETERMINATE
                       : EvaluationResult.NOT_APPLICABLE;
                break;
            case FIRST_APPLICABLE:
                // The first applicable result is returned as it is, even when it is INDETERMINATE.
                result = (first < 0) ? EvaluationResult.NOT_APPLICABLE : results.get(first);
                break;
            case ONLY_ONE_APPLICABLE:
                // Any indeterminate wins first. Two PERMIT results give applicable 2 and therefore
                // INDETERMINATE. A single applicable result is returned unchanged, and no
                // applicable result gives NOT_APPLICABLE.
                result = (indeterminateP || indeterminateD || applicable > 1) ? EvaluationResult.INDETERMINATE
                       : (first < 0) ? EvaluationResult.NOT_APPLICABLE
                       : results.get(first);
                break;
            case DENY_UNLESS_PERMIT:
                // NOT_APPLICABLE and INDETERMINATE both become DENY here, so this algorithm only
                // ever yields PERMIT or DENY.
                result = permit ? EvaluationResult.PERMIT : EvaluationResult.DENY;
                break;
            // Every BuiltInCombiner constant not named above also lands here.
            default: // PERMIT_UNLESS_DENY
                result = denied ? EvaluationResult.DENY : EvaluationResult.PERMIT;
                break;
        }

        // Both lists are cleared on every call, even when the result is NOT_APPLICABLE or
        // INDETERMINATE, so names from an earlier call never survive.
        allow.clear();
        deny.clear();
        if (result == EvaluationResult.PERMIT || result == EvaluationResult.DENY)
        {
            // Example: under deny-overrides, results DENY, PERMIT, DENY for names a, b, c give
            // DENY, and deny becomes [a, c]. Under first-applicable only index first can be added.
            List<String> yielding = (result == EvaluationResult.PERMIT) ? allow : deny;
            for (int i = 0; i < results.size(); i++)
            {
                // Under first-applicable and only-one-applicable one name decides the result.
                if (results.get(i) == result
                    && (i == first || (algorithm != BuiltInCombiner.FIRST_APPLICABLE
                                       && algorithm != BuiltInCombiner.ONLY_ONE_APPLICABLE)))
                {
                    yielding.add(names.get(i));
                }
            }
        }
        return result;
    }

    /**
     * True when no later result can change this one.
     */
    private static boolean isFinal(String algorithmName, EvaluationResult result)
        throws CombiningAlgorithmException
    {
        // A DENY under deny-unless-permit is not final, because a later PERMIT still turns it into
        // PERMIT. Under only-one-applicable even a single PERMIT can still become INDETERMINATE,
        // so only INDETERMINATE ends the evaluation.
        switch (builtIn(algorithmName))
        {
            case DENY_OVERRIDES:
            case ORDERED_DENY_OVERRIDES:
            case PERMIT_UNLESS_DENY:
                return result == EvaluationResult.DENY;
            case PERMIT_OVERRIDES:
            case ORDERED_PERMIT_OVERRIDES:
            case DENY_UNLESS_PERMIT:
                return result == EvaluationResult.PERMIT;
            case FIRST_APPLICABLE:
                return result != EvaluationResult.NOT_APPLICABLE;
            default: // ONLY_ONE_APPLICABLE
                return result == EvaluationResult.INDETERMINATE;
        }
    }

    /**
     * Matches getName by exact, case-sensitive equality over every constant. combine calls this
     * before touching the allow and deny lists, so an unknown name throws with the lists
     * unchanged.
     */
    private static BuiltInCombiner builtIn(String algorithmName)
        throws CombiningAlgorithmException
    {
        for (BuiltInCombiner combiner : BuiltInCombiner.values())
        {
            if (combiner.getName().equals(algorithmName))
            {
                return combiner;
            }
        }
        throw new CombiningAlgorithmException("Unknown combining algorithm: " + algorithmName);
    }
}
