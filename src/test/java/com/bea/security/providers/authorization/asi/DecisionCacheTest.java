package com.bea.security.providers.authorization.asi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.security.auth.Subject;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.bea.security.spi.AccessResponseCollector;
import com.jalrazo.BadParameterException;

import host.ResourceActionBundle;
import oracle.security.jps.az.common.info.RuntimeRule.EffectType;
import oracle.security.jps.az.internal.common.info.RuntimePolicyImpl;
import oracle.security.jps.az.internal.common.info.RuntimeRuleImpl;
import oracle.security.jps.az.internal.runtime.policy.ApplicationPolicyImpl;
import weblogic.security.service.ContextHandler;
import weblogic.security.spi.Result;

/**
 * The decision cache and the cache control requests, all through isAccessAllowed.
 */
class DecisionCacheTest extends ProviderFixture
{
    @BeforeAll
    static void start()
    {
        startProvider("SessionEvictionCapacity", "4", "SessionEvictionPercentage", "50");
        for (String name : new String[] { "depot", "vault" })
        {
            ApplicationPolicyImpl application = newApplication(name, "read");
            RuntimePolicyImpl readers = new RuntimePolicyImpl("readers");
            readers.addAction("read");
            readers.addRule(new RuntimeRuleImpl("readers-rule", EffectType.GRANT));
            application.addPolicy(readers);
            pdp.addApplicationPolicy(application);
        }
    }

    /** The answers a control request hands to its collector, keyed by name. */
    private static class Answers implements AccessResponseCollector
    {
        final List<ContextHandler> contexts = new ArrayList<ContextHandler>();

        public void appendAccessResponse(com.bea.security.spi.AccessResponse response)
        {
            try
            {
                Field field = response.getClass().getDeclaredField("contexts");
                field.setAccessible(true);
                contexts.addAll(Arrays.asList((ContextHandler[]) field.get(response)));
            }
            catch (ReflectiveOperationException e)
            {
                throw new AssertionError(e);
            }
        }

        Object get(String name)
        {
            for (ContextHandler context : contexts)
                if (context.getValue(name) != null)
                    return context.getValue(name);
            return null;
        }
    }

    private static Result ask(Subject subject, String application)
    {
        return ask(subject, application, new HashMap<String, Object>());
    }

    private static Result ask(Subject subject, String application, Map<String, Object> request)
    {
        return provider.isAccessAllowed(subject, null, new ResourceActionBundle(application, "document", "report", "read"),
                request::get, null);
    }

    /** Sends one control request and returns its answers. */
    private static Answers control(String key, Object value)
    {
        Answers answers = new Answers();
        Map<String, Object> request = new HashMap<String, Object>();
        request.put(key, value);
        request.put(AccessResponseCollector.class.getName(), answers);
        assertEquals(Result.PERMIT, ask(subject("admin"), "depot", request));
        return answers;
    }

    private static long figure(String name)
    {
        return ((Long) control(Text.ASI_QUALIFIED_QUERY_CACHE, "").get(name)).longValue();
    }

    @Test
    void aRepeatedRequestIsAnsweredFromTheCache()
    {
        long hits = figure(Text.ASI_QUALIFIED_CACHE_HITS);
        long queries = figure(Text.ASI_QUALIFIED_CACHE_QUERIES);
        Subject dora = subject("dora");
        assertEquals(Result.PERMIT, ask(dora, "depot"));
        assertEquals(Result.PERMIT, ask(dora, "depot"));
        assertEquals(hits + 1, figure(Text.ASI_QUALIFIED_CACHE_HITS));
        assertEquals(queries + 2, figure(Text.ASI_QUALIFIED_CACHE_QUERIES));
    }

    @Test
    void flushingAllOrOneUserEmptiesTheCredentialsCache()
    {
        Subject erin = subject("erin");
        ask(erin, "depot");
        ask(subject("fred"), "depot");
        long before = System.currentTimeMillis();
        control("com.bea.security.authorization.flushAtzCache", "");
        assertEquals(0L, figure(Text.ASI_QUALIFIED_CACHE_ENTRIES));
        Answers stamp = control("com.bea.security.authorization.queryCacheFlushTimeStamp", "");
        long flushed = (Long) stamp.get("com.bea.security.authorization.cacheFlushTimeStamp");
        assertTrue(flushed >= before);
        assertEquals(1, stamp.contexts.size());

        long hits = figure(Text.ASI_QUALIFIED_CACHE_HITS);
        ask(erin, "depot");
        ask(subject("fred"), "depot");
        long entries = figure(Text.ASI_QUALIFIED_CACHE_ENTRIES);
        control("com.bea.security.authorization.flushAtzCache", "erin");
        assertEquals(entries - 1, figure(Text.ASI_QUALIFIED_CACHE_ENTRIES));
        ask(erin, "depot");
        assertEquals(hits, figure(Text.ASI_QUALIFIED_CACHE_HITS));
    }

    @Test
    void theCacheConfigurationIsAnswered()
    {
        Answers answers = control(Text.ASI_QUALIFIED_QUERY_CACHE_CONFIG, "");
        assertEquals(Boolean.TRUE, answers.get(Text.ASI_QUALIFIED_CACHE_ATZ_CACHE_ENABLED));
        assertEquals(Boolean.TRUE, answers.get(Text.ASI_QUALIFIED_CACHE_ROLE_CACHE_ENABLED));
        assertEquals(4, answers.get(Text.ASI_QUALIFIED_CACHE_SESSION_EVICTION_CAPACITY));
        assertEquals(50, answers.get(Text.ASI_QUALIFIED_CACHE_SESSION_EVICTION_PERCENTAGE));
        assertEquals(5000, answers.get(Text.ASI_QUALIFIED_CACHE_DECISION_CACHE_SIZE));
    }

    @Test
    void anApplicationWithItsDecisionCacheDisabledIsEvaluatedEveryTime()
    {
        control(Text.ASI_DECISION_CACHE_DISABLED_APP, "vault");
        assertEquals(Boolean.TRUE, control(Text.ASI_GET_DECISION_CACHE_DISABLED_APPS, "vault")
                .get(Text.ASI_GET_DECISION_CACHE_DISABLED_APPS));
        long queries = figure(Text.ASI_QUALIFIED_CACHE_QUERIES);
        Subject gina = subject("gina");
        assertEquals(Result.PERMIT, ask(gina, "vault"));
        assertEquals(Result.PERMIT, ask(gina, "vault"));
        assertEquals(queries, figure(Text.ASI_QUALIFIED_CACHE_QUERIES));
        control(Text.ASI_DECISION_CACHE_ENABLED_APP, "vault");
        assertEquals(Result.PERMIT, ask(gina, "vault"));
        assertEquals(queries + 1, figure(Text.ASI_QUALIFIED_CACHE_QUERIES));
    }

    /** Over its capacity the credentials cache drops half its subjects, the least recently used. */
    @Test
    void aFullCredentialsCacheEvictsTheLeastRecentlyUsedSubjects()
    {
        control("com.bea.security.authorization.flushAtzCache", "");
        Subject first = subject("ida");
        Subject[] others = { subject("jack"), subject("kate"), subject("liam"), subject("mona") };
        ask(first, "depot");
        ask(first, "depot");
        long hits = figure(Text.ASI_QUALIFIED_CACHE_HITS);
        for (Subject other : others)
            ask(other, "depot");
        assertEquals(3L, figure(Text.ASI_QUALIFIED_CACHE_ENTRIES));
        ask(others[3], "depot");
        assertEquals(hits + 1, figure(Text.ASI_QUALIFIED_CACHE_HITS));
        ask(first, "depot");
        assertEquals(hits + 1, figure(Text.ASI_QUALIFIED_CACHE_HITS));
    }

    /** A request that must answer fails without a collector, naming its key. */
    @Test
    void aStatisticsOrConfigurationRequestWithoutACollectorFails()
    {
        for (String key : new String[] { Text.ASI_QUALIFIED_QUERY_CACHE, Text.ASI_QUALIFIED_QUERY_CACHE_CONFIG })
        {
            Map<String, Object> request = new HashMap<String, Object>();
            request.put(key, "");
            InvocationException failure = assertThrows(InvocationException.class,
                    () -> ask(subject("hank"), "depot", request));
            assertInstanceOf(BadParameterException.class, failure.getCause());
            assertEquals(key, failure.getCause().getMessage());
        }
    }
}
