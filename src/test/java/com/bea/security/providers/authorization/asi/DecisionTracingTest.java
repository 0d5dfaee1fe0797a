/*
 * Checks that a DebugStore placed in a request's ContextHandler receives a trace of how the engine
 * reached its decision. The provider is started once for the whole class. The test then registers
 * an application with two policies: one grants read and carries an obligation, the other denies
 * write. It sends the same read request twice, with a new handler and store each time. Each
 * store's text must name the application, the matching policy and rule with their PERMIT results,
 * and the obligation's assignments.
 */
package com.bea.security.providers.authorization.asi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.security.auth.Subject;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.bea.security.service.ContextHandlerImpl;
import com.jalrazo.util.DebugStore;

import host.ResourceActionBundle;
import oracle.security.jps.az.common.info.RuntimeRule.EffectType;
import oracle.security.jps.az.internal.common.info.AttributeAssignmentImpl;
import oracle.security.jps.az.internal.common.info.ObligationEntryImpl;
import oracle.security.jps.az.internal.common.info.RuntimePolicyImpl;
import oracle.security.jps.az.internal.common.info.RuntimeRuleImpl;
import oracle.security.jps.az.internal.runtime.policy.ApplicationPolicyImpl;
import oracle.security.jps.service.policystore.info.OpssString;
import weblogic.security.service.ContextElement;
import weblogic.security.spi.Result;

/**
 * A DebugStore in the ContextHandler records how the engine decided, on every request.
 */
class DecisionTracingTest extends ProviderFixture
{
    @BeforeAll
    static void start()
    {
        startProvider();
    }

    /**
     * Asks for read on the ledger application's report document, using a fresh store and handler,
     * so the returned text holds only this request's trace. A non-PERMIT answer fails the test
     * before the text is read.
     */
    private static String traced(Subject subject)
    {
        DebugStore store = new DebugStore();
        ContextHandlerImpl handler = new ContextHandlerImpl();
        handler.addElement(new ContextElement(DebugStore.class.getName(), store));
        assertEquals(Result.PERMIT, provider.isAccessAllowed(subject, null,
                new ResourceActionBundle("ledger", "document", "report", "read"), handler, null));
        return store.toString();
    }

    @Test
    void theStoreNamesThePoliciesAndTheDecidingRuleOnEveryRequest()
    {
        ApplicationPolicyImpl ledger = newApplication("ledger", "read", "write");
        RuntimePolicyImpl readers = new RuntimePolicyImpl("readers");
        readers.addAction("read");
        readers.addRule(new RuntimeRuleImpl("readers-rule", EffectType.GRANT));
        ObligationEntryImpl logOpen = new ObligationEntryImpl("log-open");
        logOpen.addAttributeAssignment(new AttributeAssignmentImpl<OpssString>("who", new OpssString("keeper")));
        logOpen.addAttributeAssignment(new AttributeAssignmentImpl<OpssString>("code", new OpssString("K1")));
        // Attached to the grant side of readers. The expected text below lists who before code,
        // the same order in which the assignments are added here.
        readers.addGrantObligation(logOpen);
        ledger.addPolicy(readers);
        // writers covers only the write action, so the read request sent here is still expected to
        // come back PERMIT.
        RuntimePolicyImpl writers = new RuntimePolicyImpl("writers");
        writers.addAction("write");
        writers.addRule(new RuntimeRuleImpl("writers-rule", EffectType.DENY));
        ledger.addPolicy(writers);
        pdp.addApplicationPolicy(ledger);

        Subject dana = subject("dana");
        // Two identical requests: the second checks that a repeated request still fills its own
        // new store, not only the first one.
        for (int request = 0; request < 2; request++)
        {
            String trace = traced(dana);
            assertTrue(trace.contains("application: ledger"), trace);
            assertTrue(trace.contains("policy readers: xacml result PERMIT, evaluated true"), trace);
            assertTrue(trace.contains("rule readers-rule (evaluated true, result true, xacml result PERMIT"), trace);
            assertTrue(trace.contains("obligations {log-open={who=keeper, code=K1}}"), trace);
        }
    }
}
