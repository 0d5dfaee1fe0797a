/*
 * Reuses the combining algorithms of PolicyCombinerExecutor unchanged for rules; the empty
 * constructor adds no state of its own.
 */
package com.bea.security.providers.authorization.asi.ARME.evaluator;

/**
 * Combines the results of a policy's rules by the named built-in combining algorithm. One
 * instance serves every algorithm; only combineRule is used. The algorithms are those of
 * PolicyCombinerExecutor.
 */
public class RuleCombinerExecutor extends PolicyCombinerExecutor
{
    public RuleCombinerExecutor() {
    }
}
