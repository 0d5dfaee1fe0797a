package com.bea.security.providers.authorization.asi.ARME.evaluator;

import java.util.Map;

import oracle.security.jps.service.policystore.CombiningAlgorithmException;
import oracle.security.jps.service.policystore.CombiningAlgorithmExecutor;
import oracle.security.jps.service.policystore.EvaluationState;

/**
 * Combines the results of a policy set's members (policies and nested sets) by the named built-in
 * combining algorithm. One instance serves every algorithm; only combineSetMember is used.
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
        throw new UnsupportedOperationException("unwritten");
    }

    public EvaluationState.EvaluationResult combineRule(String algorithmName, String policyName,
                                                        String ruleName, Map<String, Object> parameters,
                                                        EvaluationState state)
        throws CombiningAlgorithmException
    {
        throw new UnsupportedOperationException("unwritten");
    }
}
