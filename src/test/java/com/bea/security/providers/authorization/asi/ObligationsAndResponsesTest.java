/*
 * Checks the extra results the provider returns through an AccessResponseCollector placed in the
 * request's context handler. Each test registers its own application with one policy on pdp, asks
 * through ask, and reads values out of the gathered responses, taking the decision from the last
 * one. The provider is started once for the whole class, so the tests use distinct application
 * names to keep their policies and cached decisions apart.
 */
package com.bea.security.providers.authorization.asi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.bea.security.service.ContextHandlerImpl;
import com.bea.security.spi.AccessResponse;
import com.bea.security.spi.AccessResponseCollector;
import com.bea.security.spi.SimpleAccessResponse;

import host.ResourceActionBundle;
import oracle.security.jps.az.common.info.RuntimeRule.EffectType;
import oracle.security.jps.az.internal.common.info.AttributeAssignmentImpl;
import oracle.security.jps.az.internal.common.info.AttributeEntryImpl;
import oracle.security.jps.az.internal.common.info.ExpressionImpl;
import oracle.security.jps.az.internal.common.info.FunctionEntryImpl;
import oracle.security.jps.az.internal.common.info.ObligationEntryImpl;
import oracle.security.jps.az.internal.common.info.RuntimePolicyImpl;
import oracle.security.jps.az.internal.common.info.RuntimeRuleImpl;
import oracle.security.jps.az.internal.runtime.policy.ApplicationPolicyImpl;
import oracle.security.jps.service.policystore.info.OpssBoolean;
import oracle.security.jps.service.policystore.info.OpssString;
import weblogic.security.service.ContextElement;
import weblogic.security.service.ContextHandler;
import weblogic.security.spi.Result;

/**
 * What a caller gets back through an AccessResponseCollector: obligations, advices, decision
 * parameters and the missing-attribute response.
 */
class ObligationsAndResponsesTest extends ProviderFixture
{
    /**
     * Obligations and advices each come back under these names as a map from obligation name to
     * that obligation's assignment map.
     */
    private static final String OBLIGATIONS = "oracle.security.oes.authorization.obligations";
    private static final String ADVICES = "oracle.security.oes.authorization.advices";

    /** A string attribute every application here declares. */
    private static final AttributeEntryImpl MANAGER = new AttributeEntryImpl("manager", null, null, OpssString.class);

    /** The collector a caller puts into the request's ContextHandler; the provider's response comes last. */
    private static class Collector implements AccessResponseCollector
    {
        /**
         * Responses in arrival order; the provider's own is expected to be last.
         */
        final List<SimpleAccessResponse> responses = new ArrayList<SimpleAccessResponse>();

        SimpleAccessResponse last()
        {
            // Throws IndexOutOfBoundsException if nothing has been appended yet.
            return responses.get(responses.size() - 1);
        }

        public void appendAccessResponse(AccessResponse response)
        {
            // The cast fails with ClassCastException for any response that is not a
            // SimpleAccessResponse.
            responses.add((SimpleAccessResponse) response);
        }

        /** The value returned under the name in any context of any response, or null. */
        Object value(String name)
        {
            return answer(responses, name);
        }
    }

    @BeforeAll
    static void start()
    {
        // Started once for all tests; every application they add stays registered alongside the
        // others.
        startProvider();
    }

    /** Asks with a context holding the collector and the given name-value pairs. */
    private static Result ask(String application, String action, Collector collector, Object... values)
    {
        ContextHandlerImpl context = new ContextHandlerImpl();
        // With a null collector the context holds only the pairs, which lets a test check the
        // decision alone.
        if (collector != null)
            context.addElement(new ContextElement(AccessResponseCollector.class.getName(), collector));
        // values is read as name, value pairs, so its length must be even; an odd count makes
        // values[i + 1] throw. For example "manager", "bob" adds one element, manager = bob.
        for (int i = 0; i < values.length; i += 2)
            context.addElement(new ContextElement((String) values[i], values[i + 1]));
        return provider.isAccessAllowed(subject("alice"), null,
                new ResourceActionBundle(application, "document", "report", action), context, null);
    }

    /** An application declaring MANAGER, with one policy for the action whose single rule has the given effect. */
    private static RuntimePolicyImpl application(String name, String action, EffectType effect)
    {
        // Both actions are declared, but the policy covers only the action passed in.
        ApplicationPolicyImpl application = newApplication(name, "read", "write");
        application.addAttribute(MANAGER);
        RuntimePolicyImpl policy = new RuntimePolicyImpl(name + "-policy");
        policy.addAction(action);
        policy.addRule(new RuntimeRuleImpl(name + "-rule", effect));
        application.addPolicy(policy);
        pdp.addApplicationPolicy(application);
        return policy;
    }

    /** Obligation "notify" whose assignment "to" takes the value of MANAGER. */
    private static ObligationEntryImpl notifyManager()
    {
        ObligationEntryImpl notify = new ObligationEntryImpl("notify");
        // The assignment holds MANAGER and no literal, so its value comes from the request's
        // manager attribute; the missing-attribute test shows the result when the request has
        // none.
        notify.addAttributeAssignment(new AttributeAssignmentImpl<OpssString>("to", null, null, null, null, MANAGER));
        return notify;
    }

    @Test
    void aPermitReturnsItsObligationWithLiteralExpressionAndAttributeAssignments()
    {
        ObligationEntryImpl notify = notifyManager();
        // A literal assignment, returned as the plain string.
        notify.addAttributeAssignment(new AttributeAssignmentImpl<OpssString>("channel", new OpssString("mail")));
        // An expression assignment, STRING_EQUAL of MANAGER and "bob", which is true when the
        // request's manager is bob.
        notify.addAttributeAssignment(new AttributeAssignmentImpl<OpssBoolean>("bob", null, null, null, new ExpressionImpl(
                new FunctionEntryImpl("STRING_EQUAL", null, OpssBoolean.class), Arrays.asList(MANAGER, new OpssString("bob"))),
                null));
        // notify is attached to the rule and audit to the policy, so obligations from both levels
        // must reach the response.
        RuntimePolicyImpl policy = application("mail", "read", EffectType.GRANT);
        ((RuntimeRuleImpl) policy.getRuntimeRule().get(0)).addGrantObligation(notify);
        policy.addGrantObligation(new ObligationEntryImpl("audit"));

        Collector collector = new Collector();
        assertEquals(Result.PERMIT, ask("mail", "read", collector, "manager", "bob"));
        assertEquals(Result.PERMIT, collector.last().getResult());
        // notify's assignments: channel as given, to as a one-element list of the attribute's
        // values, and bob as the boolean result, compared through its string form.
        Map<?, ?> assignments = (Map<?, ?>) ((Map<?, ?>) collector.value(OBLIGATIONS)).get("notify");
        assertEquals("mail", assignments.get("channel"));
        assertEquals(Collections.singletonList("bob"), assignments.get("to"));
        assertEquals("true", String.valueOf(assignments.get("bob")));
        // An obligation without assignments comes back as an empty map.
        assertEquals(Collections.emptyMap(), ((Map<?, ?>) collector.value(OBLIGATIONS)).get("audit"));
        // A permit carries no advices.
        assertNull(collector.value(ADVICES));

        // within the engine's own framework a namespaced name is returned without its namespace
        System.setProperty("com.bea.security.ssal.ownFramework", "true");
        try
        {
            Collector own = new Collector();
            ask("mail", "read", own, "manager", "bob");
            // The map appears under the bare name "obligations" instead of OBLIGATIONS.
            assertTrue(own.value("obligations") instanceof Map);
        }
        finally
        {
            // Cleared in finally so the system property never reaches the other tests in this JVM.
            System.clearProperty("com.bea.security.ssal.ownFramework");
        }

        // without a collector the same request still decides, from the decision cache or not
        assertEquals(Result.PERMIT, ask("mail", "read", null, "manager", "bob"));
        // This request only carries the cache-disabling element naming mail; its result is
        // ignored, and the request after it checks the decision again.
        ask("mail", "read", null, Text.ASI_DECISION_CACHE_DISABLED_APP, "mail");
        assertEquals(Result.PERMIT, ask("mail", "read", null, "manager", "bob"));
    }

    @Test
    void aDenyReturnsItsAdvice()
    {
        ObligationEntryImpl why = new ObligationEntryImpl("why");
        why.addAttributeAssignment(new AttributeAssignmentImpl<OpssString>("text", new OpssString("closed")));
        // The deny advice must come back and the grant advice must not, so the advices map holds
        // exactly one entry.
        RuntimePolicyImpl policy = application("closed", "write", EffectType.DENY);
        policy.addDenyAdvice(why);
        policy.addGrantAdvice(new ObligationEntryImpl("never"));

        Collector collector = new Collector();
        // The context holds only the collector, with no attributes.
        assertEquals(Result.DENY, ask("closed", "write", collector));
        assertEquals(Result.DENY, collector.last().getResult());
        Map<?, ?> advices = (Map<?, ?>) collector.value(ADVICES);
        assertEquals(Collections.singletonMap("text", "closed"), advices.get("why"));
        assertEquals(1, advices.size());
        // A deny carries no obligations.
        assertNull(collector.value(OBLIGATIONS));
    }

    @Test
    void decisionParametersGiveTheTimeToLiveAndTheAttributesUsed()
    {
        // notifyManager makes the decision read MANAGER, so manager should be listed among the
        // attributes used.
        application("params", "read", EffectType.GRANT).addGrantObligation(notifyManager());

        Collector collector = new Collector();
        // The Boolean.TRUE element under this name asks for the decision parameters.
        assertEquals(Result.PERMIT, ask("params", "read", collector, "manager", "bob",
                "com.bea.security.authorization.attrQueryDecisionParameters", Boolean.TRUE));
        // The time to live comes back as a Long; any positive value passes.
        assertTrue((Long) collector.value("com.bea.security.authorization.attrDecisionTTL") > 0);
        ContextHandler[] contexts = collector.last().getContexts();
        // The names of the last context in the last response; each used attribute gets its own
        // name with the attribute name appended.
        List<String> names = Arrays.asList(((ContextHandlerImpl) contexts[contexts.length - 1]).getNames());
        assertTrue(names.contains("com.bea.security.authorization.attrDecisionUsedAttributes_manager"), names.toString());
    }

    /** A rule whose condition calls report and report_as returns their data with the permit. */
    @Test
    void reportAndReportAsReturnTheirDataWithThePermit()
    {
        // The condition becomes AND of report(MANAGER) and report_as("greeting", "hello"): report
        // returns the attribute under its own name and report_as returns a literal under a chosen
        // name, giving manager = bob and greeting = hello.
        RuntimePolicyImpl policy = application("reporting", "read", EffectType.GRANT);
        ((RuntimeRuleImpl) policy.getRuntimeRule().get(0)).setCondition(new ExpressionImpl(
                new FunctionEntryImpl("AND", null, OpssBoolean.class), Arrays.asList(
                        new ExpressionImpl(new FunctionEntryImpl("report", "report", OpssBoolean.class), Arrays.asList(MANAGER)),
                        new ExpressionImpl(new FunctionEntryImpl("report_as", "report_as", OpssBoolean.class),
                                Arrays.asList(new OpssString("greeting"), new OpssString("hello"))))));

        Collector collector = new Collector();
        assertEquals(Result.PERMIT, ask("reporting", "read", collector, "manager", "bob"));
        // String.valueOf lets the check pass whatever type carries the value.
        assertEquals("bob", String.valueOf(collector.value("manager")));
        assertEquals("hello", String.valueOf(collector.value("greeting")));
    }

    /** An assignment from an attribute the request lacks ends in DENY naming the attribute. */
    @Test
    void aMissingAttributeDeniesAndNamesTheAttribute()
    {
        // The obligation needs manager, and the request below supplies none.
        application("missing", "read", EffectType.GRANT).addGrantObligation(notifyManager());

        Collector collector = new Collector();
        assertEquals(Result.DENY, ask("missing", "read", collector));
        // The missing attribute is named in a one-element list under
        // Text.ASI_QUALIFIED_MISSING_ATTRIBUTE.
        assertEquals(Collections.singletonList("manager"), collector.value(Text.ASI_QUALIFIED_MISSING_ATTRIBUTE));

        // without a collector, past the decision cache, the request still denies
        ask("missing", "read", null, Text.ASI_DECISION_CACHE_DISABLED_APP, "missing");
        assertEquals(Result.DENY, ask("missing", "read", null));
    }
}
