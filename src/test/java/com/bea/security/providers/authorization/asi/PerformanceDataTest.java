/*
 * Checks the performance data an auditor receives with each decision. start builds a fresh store
 * with one application whose grant rule compares SYS_USER with "alice". It also passes
 * startProvider an auditor that marks each event consumed according to the consume field and keeps
 * it in events. pulledCounts reads the newest event's retriever, which hands over only the timings
 * gathered since the previous pull, so two pulls in a row leave the second empty. Each test stops
 * its provider afterwards.
 */
package com.bea.security.providers.authorization.asi;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.security.auth.Subject;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.bea.security.service.AuditAtzPerfEventImpl;
import com.bea.security.spi.perf.PerfExtData;
import com.bea.security.spi.perf.PerfExtDataRetriever;

import host.ResourceActionBundle;
import oracle.security.jps.az.common.info.RuntimeRule.EffectType;
import oracle.security.jps.az.internal.common.info.AttributeEntryImpl;
import oracle.security.jps.az.internal.common.info.ExpressionImpl;
import oracle.security.jps.az.internal.common.info.FunctionEntryImpl;
import oracle.security.jps.az.internal.common.info.RuntimePolicyImpl;
import oracle.security.jps.az.internal.common.info.RuntimeRuleImpl;
import oracle.security.jps.az.internal.runtime.policy.ApplicationPolicyImpl;
import oracle.security.jps.service.policystore.info.OpssBoolean;
import oracle.security.jps.service.policystore.info.OpssString;
import weblogic.security.spi.Result;

/**
 * With an auditor, each decision writes a performance event through which the auditor pulls the
 * per-attribute and per-function timings of the conditions evaluated since the last pull.
 */
class PerformanceDataTest extends ProviderFixture
{
    /**
     * Every event the auditor saw, in order; pulledCounts reads only the last.
     */
    private final List<AuditAtzPerfEventImpl> events = new ArrayList<AuditAtzPerfEventImpl>();
    /** Whether the auditor consumes each next event. */
    private boolean consume = true;

    private void start(String... advancedProperties)
    {
        newStore();
        Properties settings = new Properties();
        // Each entry is stored as AdvancedConfigurationProperties.N, numbered from 1, so the
        // single entry "enable_attribute_evalfunc_stats=false" becomes
        // AdvancedConfigurationProperties.1.
        for (int i = 0; i < advancedProperties.length; i++)
            settings.setProperty("AdvancedConfigurationProperties." + (i + 1), advancedProperties[i]);
        // The supplier yields the auditor; consume is read as each event arrives, so a test can
        // change it between requests.
        startProvider(settings, () -> event -> {
            ((AuditAtzPerfEventImpl) event).setConsumed(consume);
            events.add((AuditAtzPerfEventImpl) event);
        });
        ApplicationPolicyImpl shop = newApplication("timed", "read");
        RuntimePolicyImpl policy = new RuntimePolicyImpl("gold-readers");
        RuntimeRuleImpl rule = new RuntimeRuleImpl("gold", EffectType.GRANT);
        AttributeEntryImpl user = new AttributeEntryImpl("SYS_USER", null, null, OpssString.class);
        shop.addAttribute(user);
        // STRING_EQUAL(SYS_USER, "alice"): each evaluation adds one request to the function's
        // count and one to the attribute's.
        rule.setCondition(new ExpressionImpl(new FunctionEntryImpl("STRING_EQUAL", null, OpssBoolean.class),
                Arrays.asList(user, new OpssString("alice"))));
        policy.addRule(rule);
        shop.addPolicy(policy);
        pdp.addApplicationPolicy(shop);
    }

    @AfterEach
    void stop()
    {
        stopProvider();
    }

    /** A new subject each time, so that every request is evaluated rather than answered from the cache. */
    private void request()
    {
        request(subject("alice"));
    }

    private void request(Subject subject)
    {
        assertEquals(Result.PERMIT,
                provider.isAccessAllowed(subject, null, new ResourceActionBundle("timed", "document", "report", "read"), null, null));
    }

    /** The request counts by name of the function and attribute timings the auditor pulls now. */
    private Map<String, Long> pulledCounts()
    {
        // Throws if no event has arrived yet.
        PerfExtDataRetriever retriever = events.get(events.size() - 1).getExtDataRetriever();
        // Pulls the timings into the retriever; whatever was pulled is not returned again by a
        // later pull.
        retriever.retrieveExtData();
        Map<String, Long> counts = new HashMap<String, Long>();
        for (PerfExtData data : retriever.getFuncExtData())
            counts.put("function " + data.getName(), data.getTotalReq());
        for (PerfExtData data : retriever.getAttrExtData())
            counts.put("attribute " + data.getName(), data.getTotalReq());
        return counts;
    }

    @Test
    void theAuditorPullsTheFunctionAndAttributeTimingsOfTheEvaluatedConditions()
    {
        start();
        request();
        request();
        Map<String, Long> counts = pulledCounts();
        // Two evaluated requests give a count of 2 for the function and 2 for the attribute.
        assertEquals(Long.valueOf(2), counts.get("function STRING_EQUAL"), counts.toString());
        assertEquals(Long.valueOf(2), counts.get("attribute SYS_USER"), counts.toString());
        assertEquals(0, pulledCounts().size(), "each timing is pulled once");

        // a repeated request is answered from the decision cache, which the auditor sees as a hit
        Subject alice = subject("alice");
        // The first request with this subject fills the decision cache; the repeat below is then
        // counted as one more hit.
        request(alice);
        long hits = events.get(events.size() - 1).getExtDataRetriever().getCacheHits();
        request(alice);
        assertEquals(hits + 1, events.get(events.size() - 1).getExtDataRetriever().getCacheHits());
    }

    @Test
    void noTimingsAreGatheredWhenTheSettingIsOffOrAnEventGoesUnconsumed()
    {
        // With the statistics setting off, nothing is gathered.
        start("enable_attribute_evalfunc_stats=false");
        request();
        assertEquals(0, pulledCounts().size());
        // The first provider is shut down here because the test starts a second one.
        provider.shutdown();

        start();
        // One unconsumed event is enough: even the consumed event that follows yields no timings.
        consume = false;
        request();
        consume = true;
        request();
        assertEquals(0, pulledCounts().size());
    }
}
