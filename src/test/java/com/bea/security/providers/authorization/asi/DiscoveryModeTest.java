/*
 * Checks that with the DiscoveryMode setting on, the provider permits requests that a denying
 * policy covers, and logs what it saw. Before starting the provider, the test hangs a capturing
 * handler on the provider's logger. It then asks twice. In finally it stops the provider and
 * detaches the handler, so later tests do not log into this list.
 */
package com.bea.security.providers.authorization.asi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.security.auth.Subject;

import org.junit.jupiter.api.Test;

import host.ResourceActionBundle;
import oracle.security.jps.az.common.info.RuntimeRule.EffectType;
import oracle.security.jps.az.internal.common.info.RuntimePolicyImpl;
import oracle.security.jps.az.internal.common.info.RuntimeRuleImpl;
import oracle.security.jps.az.internal.runtime.policy.ApplicationPolicyImpl;
import oracle.security.jps.internal.policystore.OESLogger;
import weblogic.security.spi.Result;

class DiscoveryModeTest extends ProviderFixture
{
    /**
     * In discovery mode a request is recorded and permitted without asking the engine, even one
     * that a policy denies or whose resource type no converter handles.
     */
    @Test
    void discoveryModeRecordsTheRequestAndPermits()
    {
        newStore();
        ApplicationPolicyImpl shop = newApplication("shop", "read");
        // A policy whose only rule denies; discovery mode must permit the read regardless.
        RuntimePolicyImpl closed = new RuntimePolicyImpl("closed");
        closed.addRule(new RuntimeRuleImpl("closed-rule", EffectType.DENY));
        shop.addPolicy(closed);
        pdp.addApplicationPolicy(shop);

        List<String> records = new ArrayList<>();
        // The provider category joined with the implementing class's name gives the logger that
        // receives the provider's messages here.
        Logger logger = Logger.getLogger(OESLogger.ATZ_PROVIDER + "." + BasicSecurityProviderImpl.class.getName());
        Handler handler = new Handler()
        {
            public void publish(LogRecord record)
            {
                // getMessage keeps the raw message text, which the checks below search.
                records.add(record.getMessage());
            }

            public void flush()
            {
            }

            public void close()
            {
            }
        };
        logger.addHandler(handler);
        Properties settings = new Properties();
        // Only the setting under test is given; the supplier passed next returns null, so no
        // auditor is attached.
        settings.setProperty("DiscoveryMode", "true");
        startProvider(settings, () -> null);
        try
        {
            Subject subject = new Subject();
            assertEquals(Result.PERMIT, provider.isAccessAllowed(subject, null,
                    new ResourceActionBundle("shop", "document", "report", "read"), null, null));
            // One record must carry the framework data naming the resource, another the access
            // query with its privilege; the whole list is the failure message.
            assertTrue(records.stream().anyMatch(r -> r.contains("FRAMEWORK_DATA") && r.contains("resource=report")),
                    records.toString());
            assertTrue(records.stream().anyMatch(r -> r.contains("access query") && r.contains("privilege read")),
                    records.toString());
            // A resource given as a lambda rather than a ResourceActionBundle, with no context,
            // must still permit.
            assertEquals(Result.PERMIT, provider.isAccessAllowed(subject, null, () -> "url", null, null));
        }
        finally
        {
            stopProvider();
            // Removed only after stopping, so messages logged during shutdown are captured too.
            logger.removeHandler(handler);
        }
    }
}
