/*
 * Gives each test class one authorization provider and one policy store, held in static fields.
 * newStore makes a PDPServiceImpl and binds it to the current thread. startProvider then builds
 * the provider from settings wrapped in an MBean. The other helpers build applications, policies
 * and subjects, and read answers out of collected responses. The store must be bound before the
 * provider starts and before any application is built, because newApplication and
 * addConditionalPolicy both use the pdp field. stopProvider runs once after the class and clears
 * the provider and the thread binding.
 */
package com.bea.security.providers.authorization.asi;

import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import javax.security.auth.Subject;

import org.junit.jupiter.api.AfterAll;

import com.bea.security.spi.SimpleAccessResponse;

import host.ASIAuthorizationProviderMBeanImpl;
import oracle.security.jps.az.common.info.RuntimeRule.EffectType;
import oracle.security.jps.az.internal.common.info.ExpressionImpl;
import oracle.security.jps.az.internal.common.info.ResourceEntryImpl;
import oracle.security.jps.az.internal.common.info.ResourceTypeEntryImpl;
import oracle.security.jps.az.internal.common.info.RuntimePolicyImpl;
import oracle.security.jps.az.internal.common.info.RuntimeRuleImpl;
import oracle.security.jps.az.internal.runtime.policy.ApplicationPolicyImpl;
import oracle.security.jps.az.internal.runtime.service.PDPServiceImpl;
import weblogic.security.principal.GroupPrincipal;
import weblogic.security.principal.UserPrincipal;
import weblogic.security.service.ContextHandler;
import weblogic.security.spi.SecurityServices;

/**
 * The provider a test class asks, started on an in-memory policy store bound to the thread, and
 * stopped after the class. Each test class runs in its own JVM, so the state is per class.
 */
abstract class ProviderFixture
{
    /**
     * Set by newStore and read by the application helpers; stopProvider unbinds it from the thread
     * but leaves this field as it was.
     */
    static PDPServiceImpl pdp;
    /**
     * Null until startProvider runs, and null again after stopProvider.
     */
    static AuthorizationProviderImpl provider;

    /** Binds a new, empty policy store to the thread. */
    static void newStore()
    {
        pdp = new PDPServiceImpl();
        PDPServiceImpl.setThreadLocalPDPService(pdp);
    }

    /** Starts the provider with the settings and the host services, on the store bound last. */
    static void startProvider(Properties settings, SecurityServices services)
    {
        provider = new AuthorizationProviderImpl();
        provider.initialize(new ASIAuthorizationProviderMBeanImpl(settings), services);
    }

    /** Starts the provider on a new store with the settings, given as names and values, and no auditor. */
    static void startProvider(String... namesAndValues)
    {
        newStore();
        Properties settings = new Properties();
        // Names and values alternate, so an odd count throws ArrayIndexOutOfBoundsException on the
        // last name; ("A", "1", "B", "2") sets A=1 and B=2.
        for (int i = 0; i < namesAndValues.length; i += 2)
            settings.setProperty(namesAndValues[i], namesAndValues[i + 1]);
        // The host services are a lambda whose one method returns null.
        startProvider(settings, () -> null);
    }

    /** Shuts the provider down, unless a test has already, and unbinds the store. */
    @AfterAll
    static void stopProvider()
    {
        if (provider != null)
            provider.shutdown();
        provider = null;
        // Clears the binding newStore made, so the thread no longer carries this class's store.
        PDPServiceImpl.setThreadLocalPDPService(null);
    }

    /** An application, not yet registered, with resource type "document" of the actions and its resource "report". */
    static ApplicationPolicyImpl newApplication(String name, String... actions)
    {
        // Built against the pdp field, so newStore must have run first.
        ApplicationPolicyImpl application = new ApplicationPolicyImpl(name, pdp);
        application.addResourceType(new ResourceTypeEntryImpl("document", Arrays.asList(actions), null));
        application.addResource(new ResourceEntryImpl("report", "document"));
        return application;
    }

    /** Registers the application with one policy that grants each of its actions when the condition holds. */
    static void addConditionalPolicy(ApplicationPolicyImpl application, ExpressionImpl condition)
    {
        RuntimePolicyImpl policy = new RuntimePolicyImpl("conditional");
        RuntimeRuleImpl rule = new RuntimeRuleImpl("conditional-rule", EffectType.GRANT);
        rule.setCondition(condition);
        policy.addRule(rule);
        application.addPolicy(policy);
        // The application reaches the store only here, after its policy is in place; an
        // application from newApplication alone is not registered.
        pdp.addApplicationPolicy(application);
    }

    /** The value returned under the name in any context of the responses, or null. */
    static Object answer(List<SimpleAccessResponse> responses, String name)
    {
        // The first non-null value wins, taking the responses in order and then the contexts of
        // each; getValue is called twice on the context that matches.
        for (SimpleAccessResponse response : responses)
            for (ContextHandler context : response.getContexts())
                if (context.getValue(name) != null)
                    return context.getValue(name);
        return null;
    }

    /** A new subject of the user and the groups, so no decision is answered from an earlier subject's cache. */
    static Subject subject(String user, String... groups)
    {
        Subject subject = new Subject();
        subject.getPrincipals().add(new UserPrincipal(user));
        // Each group becomes a GroupPrincipal beside the one UserPrincipal; with no groups the
        // subject holds the user only.
        for (String group : groups)
            subject.getPrincipals().add(new GroupPrincipal(group));
        return subject;
    }
}
