package com.bea.security.providers.authorization.asi;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import host.ResourceActionBundle;
import oracle.security.jps.az.common.info.CombiningAlgorithmEntry.BuiltInCombiner;
import oracle.security.jps.az.common.info.RuntimeRule.EffectType;
import oracle.security.jps.az.internal.common.info.ExpressionImpl;
import oracle.security.jps.az.internal.common.info.FunctionEntryImpl;
import oracle.security.jps.az.internal.common.info.RuntimePolicyImpl;
import oracle.security.jps.az.internal.common.info.RuntimeRuleImpl;
import oracle.security.jps.az.internal.runtime.policy.ApplicationPolicyImpl;
import oracle.security.jps.service.policystore.info.ExpressionComponent;
import oracle.security.jps.service.policystore.info.OpssBoolean;
import oracle.security.jps.service.policystore.info.OpssInteger;
import oracle.security.jps.service.policystore.info.OpssString;
import weblogic.security.spi.Result;

/**
 * Rule conditions on literal values, decided through isAccessAllowed. Each application has a
 * permit rule and a deny rule with the condition, combined by deny-overrides: a true condition
 * denies, a false one permits, and a condition that cannot be evaluated abstains.
 */
class ConditionValueTypesTest extends ProviderFixture
{
    private static int applications;

    @BeforeAll
    static void start()
    {
        startProvider();
    }

    private static ExpressionImpl call(String function, ExpressionComponent... args)
    {
        return new ExpressionImpl(new FunctionEntryImpl(function, null, OpssBoolean.class), Arrays.asList(args));
    }

    private static Result decide(ExpressionImpl condition)
    {
        String name = "conditions-" + applications++;
        ApplicationPolicyImpl application = newApplication(name, "read");
        RuntimePolicyImpl policy = new RuntimePolicyImpl("conditional");
        policy.addRule(new RuntimeRuleImpl("permit", EffectType.GRANT));
        RuntimeRuleImpl deny = new RuntimeRuleImpl("deny", EffectType.DENY);
        deny.setCondition(condition);
        policy.addRule(deny);
        policy.setRuleCombiningAlgorithm(BuiltInCombiner.DENY_OVERRIDES.getName());
        application.addPolicy(policy);
        pdp.addApplicationPolicy(application);
        return provider.isAccessAllowed(subject("alice"), null,
                new ResourceActionBundle(name, "document", "report", "read"), null, null);
    }

    private static OpssString s(String value)
    {
        return new OpssString(value);
    }

    @Test
    void dateTimesInDifferentZonesCompareAsInstants()
    {
        // instants in different time zones are ordered in UTC: 08:00Z is before 09:00Z
        assertEquals(Result.DENY, decide(call("DATE_TIME_LESS_THAN",
                call("DATE_TIME_FROM_STRING", s("2024-01-01T10:00:00+02:00")),
                call("DATE_TIME_FROM_STRING", s("2024-01-01T09:00:00Z")))));
        assertEquals(Result.PERMIT, decide(call("DATE_TIME_LESS_THAN",
                call("DATE_TIME_FROM_STRING", s("2024-01-01T09:00:00Z")),
                call("DATE_TIME_FROM_STRING", s("2024-01-01T10:00:00+02:00")))));
    }

    @Test
    void aValueThatDoesNotParseMakesTheRuleIndeterminate()
    {
        assertEquals(Result.ABSTAIN, decide(call("INTEGER_LESS_THAN", call("INTEGER_FROM_STRING", s("ten")),
                new OpssInteger(2))));
        assertEquals(Result.ABSTAIN, decide(call("DATE_LESS_THAN", call("DATE_FROM_STRING", s("2024-02-30")),
                call("DATE_FROM_STRING", s("2024-03-01")))));
    }
}
