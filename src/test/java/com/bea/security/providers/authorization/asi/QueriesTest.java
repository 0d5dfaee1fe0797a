/*
 * Exercises the provider's query features end to end. start builds the "shop" application on a
 * fresh store before any test. Each test asks through ask, which packs name/value pairs into a
 * context lookup and can add a collector that appends every response to a list; answer then pulls
 * the reply out of that list. The expected results follow from four policies: readers grants read
 * to group staff, closed denies staff on reports/q2, open grants read on public to any subject,
 * and visitors grants everything on lobby to the anonymous role. All tests share one provider and
 * one store.
 */
package com.bea.security.providers.authorization.asi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.FilePermission;
import java.net.URL;
import java.security.CodeSource;
import java.security.PermissionCollection;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.security.auth.Subject;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.bea.security.spi.AccessResponseCollector;
import com.bea.security.spi.SimpleAccessResponse;

import host.ResourceActionBundle;
import oracle.security.jps.az.common.info.PermissionsWithEffect;
import oracle.security.jps.az.common.info.PermissionsWithEffect.Effect;
import oracle.security.jps.az.common.info.RuntimeRule.EffectType;
import oracle.security.jps.az.internal.common.info.AttributeAssignmentImpl;
import oracle.security.jps.az.internal.common.info.ObligationEntryImpl;
import oracle.security.jps.az.internal.common.info.ResourceEntryImpl;
import oracle.security.jps.az.internal.common.info.ResourceTypeEntryImpl;
import oracle.security.jps.az.internal.common.info.RuntimePolicyImpl;
import oracle.security.jps.az.internal.common.info.RuntimeRuleImpl;
import oracle.security.jps.az.internal.common.util.AzPrincipalUtil;
import oracle.security.jps.az.internal.runtime.policy.ApplicationPolicyImpl;
import oracle.security.jps.service.policystore.info.OpssString;
import weblogic.security.principal.GroupPrincipal;
import weblogic.security.service.ContextHandler;
import weblogic.security.spi.Resource;
import weblogic.security.spi.Result;

/**
 * Queries passed in the ContextHandler, isProtectedResource and the recording of decisions. The
 * application "shop" has documents "reports", "reports/q1", "reports/q2" and "public"; staff may
 * read, nobody may do anything on "reports/q2", everybody may read "public", and the anonymous
 * role may do anything on "lobby".
 */
class QueriesTest extends ProviderFixture
{
    /**
     * Prefixes of the context names the answers come back under; the tests append "Actions" or
     * "ResourceActions" to them.
     */
    private static final String GRANTED = "com.bea.security.Authorization.granted";
    private static final String DENIED = "com.bea.security.Authorization.denied";

    @BeforeAll
    static void start() throws Exception
    {
        // a deployment parent puts the application scope into the engine object names
        startProvider("ApplicationDeploymentParent", "org");

        // Built directly rather than with newApplication because shop needs five resources.
        ApplicationPolicyImpl shop = new ApplicationPolicyImpl("shop", pdp);
        shop.addResourceType(new ResourceTypeEntryImpl("document", Arrays.asList("read", "write"), null));
        for (String name : new String[] { "reports", "reports/q1", "reports/q2", "public", "lobby" })
            shop.addResource(new ResourceEntryImpl(name, "document"));
        // readers names no resource, so it covers read on every shop resource, as the checks on
        // reports and reports/q1 expect; its permission and code source are what the permissions
        // query sees.
        RuntimePolicyImpl readers = policy("readers", EffectType.GRANT, "staff");
        readers.addAction("read");
        readers.addPermission(new FilePermission("/data/-", "read"));
        // With a code source, readers matches a permissions query only when the request gives this
        // same location, which queryPermissionsAnswersThePermissionsWithTheirEffect relies on.
        readers.setCodeSource(new CodeSource(new URL("file:/apps/shop.jar"), (Certificate[]) null));
        // closed names no action, so it denies staff both read and write on reports/q2; its exitVM
        // permission comes back in the Deny set of a permissions query.
        RuntimePolicyImpl closed = policy("closed", EffectType.DENY, "staff");
        closed.addResource("reports/q2");
        closed.addPermission(new RuntimePermission("exitVM"));
        // A null group leaves open without a principal, so it applies to any subject, including
        // the empty one of isProtectedResource.
        RuntimePolicyImpl open = policy("open", EffectType.GRANT, null);
        open.addResource("public");
        open.addAction("read");
        RuntimePolicyImpl visitors = policy("visitors", EffectType.GRANT, null);
        visitors.addPrincipal(AzPrincipalUtil.createJpsAnonymousRole());
        visitors.addResource("lobby");
        for (RuntimePolicyImpl policy : new RuntimePolicyImpl[] { readers, closed, open, visitors })
            shop.addPolicy(policy);
        // Registered only after all four policies are added.
        pdp.addApplicationPolicy(shop);
    }

    /**
     * Builds a policy with a single rule of the effect, named after the policy with "-rule"
     * appended; a null group adds no principal.
     */
    private static RuntimePolicyImpl policy(String name, EffectType effect, String group)
    {
        RuntimePolicyImpl policy = new RuntimePolicyImpl(name);
        if (group != null)
            policy.addPrincipal(new GroupPrincipal(group));
        policy.addRule(new RuntimeRuleImpl(name + "-rule", effect));
        return policy;
    }

    private static ResourceActionBundle document(String name, String action)
    {
        // Every resource these tests ask about lives in shop under the document type; the bundle
        // takes application, type, name and action in that order.
        return new ResourceActionBundle("shop", "document", name, action);
    }

    /**
     * Asks about the resource with the given context values; the responses are added to the list
     * when it is not null.
     */
    private static Result ask(Resource resource, List<SimpleAccessResponse> responses, Object... namesAndValues)
    {
        Map<String, Object> values = new HashMap<>();
        // Names and values alternate as in startProvider; (Text.ASI_QUALIFIED_QUERY_ACTIONS, "")
        // maps that query name to an empty string.
        for (int i = 0; i < namesAndValues.length; i += 2)
            values.put((String) namesAndValues[i], namesAndValues[i + 1]);
        // With a null list no collector is placed at all, which aQueryWithoutACollector uses to
        // see how each query copes without one.
        if (responses != null)
            values.put(AccessResponseCollector.class.getName(),
                    (AccessResponseCollector) response -> responses.add((SimpleAccessResponse) response));
        // Always asks as alice in group staff, with a new subject each time; the map's get method
        // serves as the context lookup.
        return provider.isAccessAllowed(subject("alice", "staff"), null, resource, values::get, null);
    }

    @Test
    void queryActionsAnswersTheGrantedAndDeniedActions()
    {
        List<SimpleAccessResponse> responses = new ArrayList<>();
        // readers grants read on reports, so the decision is PERMIT; write, which no policy
        // grants, is listed as denied.
        assertEquals(Result.PERMIT, ask(document("reports", "read"), responses, Text.ASI_QUALIFIED_QUERY_ACTIONS, ""));
        assertEquals(Arrays.asList("read"), answer(responses, GRANTED + "Actions"));
        assertEquals(Arrays.asList("write"), answer(responses, DENIED + "Actions"));

        responses.clear();
        // closed denies staff both actions on reports/q2, so no granted list comes back and both
        // actions are listed as denied.
        ask(document("reports/q2", "read"), responses, Text.ASI_QUALIFIED_QUERY_ACTIONS, "");
        assertNull(answer(responses, GRANTED + "Actions"));
        assertEquals(Arrays.asList("read", "write"), answer(responses, DENIED + "Actions"));

        // only the requested actions are evaluated
        responses.clear();
        // Naming write as the one requested action drops read from both lists, although read is
        // the action asked about.
        ask(document("reports", "read"), responses, Text.ASI_QUALIFIED_QUERY_ACTIONS, "",
                "com.bea.security.authorization.requestedActions", Arrays.asList("write"));
        assertNull(answer(responses, GRANTED + "Actions"));
        assertEquals(Arrays.asList("write"), answer(responses, DENIED + "Actions"));
    }

    /** The engine answers a resource query with every child resource, as application, type, name. */
    @Test
    void queryResourcesAnswersTheChildResources()
    {
        List<SimpleAccessResponse> responses = new ArrayList<>();
        // The resource query gives ABSTAIN, and the children of reports come back in one flat list
        // of three-part entries: q1 first, then q2.
        assertEquals(Result.ABSTAIN, ask(document("reports", "read"), responses, Text.ASI_QUALIFIED_QUERY_RESOURCES, "",
                "com.bea.security.authorization.queryAllResources", "true"));
        assertEquals(Arrays.asList("shop", "document", "reports/q1", "shop", "document", "reports/q2"),
                answer(responses, "com.bea.security.Authorization.allResources"));
    }

    @Test
    void queryResourceActionsAnswersTheActionsOnEachChild()
    {
        List<SimpleAccessResponse> responses = new ArrayList<>();
        assertEquals(Result.PERMIT,
                ask(document("reports", "read"), responses, Text.ASI_QUALIFIED_QUERY_RESOURCEACTIONS, ""));
        // Both maps are keyed by (application, type, name) lists; q2 gets an empty granted list
        // rather than no entry.
        Map<?, ?> granted = (Map<?, ?>) answer(responses, GRANTED + "ResourceActions");
        Map<?, ?> denied = (Map<?, ?>) answer(responses, DENIED + "ResourceActions");
        List<String> q1 = Arrays.asList("shop", "document", "reports/q1");
        List<String> q2 = Arrays.asList("shop", "document", "reports/q2");
        assertEquals(Arrays.asList("read"), granted.get(q1));
        assertEquals(Arrays.asList("write"), denied.get(q1));
        assertEquals(Arrays.asList(), granted.get(q2));
        assertEquals(Arrays.asList("read", "write"), denied.get(q2));
    }

    /**
     * The permissions come with their effect; the code source and the permission class name of
     * the request choose the policies.
     */
    @Test
    void queryPermissionsAnswersThePermissionsWithTheirEffect()
    {
        List<SimpleAccessResponse> responses = new ArrayList<>();
        String result = "com.bea.security.authorization.attrQueryPermissionsResult";
        // With the matching code source, readers' file permission is granted and closed's exitVM
        // lands in the Deny set.
        assertEquals(Result.PERMIT, ask(document("reports", "read"), responses, Text.ASI_QUALIFIED_QUERY_PERMISSIONS, "",
                Text.ASI_QUALIFIED_CODESOURCE, "file:/apps/shop.jar"));
        PermissionsWithEffect permissions = (PermissionsWithEffect) answer(responses, result);
        assertTrue(permissions.getPermissions(Effect.Grant).implies(new FilePermission("/data/x", "read")));
        assertTrue(permissions.getPermissions(Effect.Deny).implies(new RuntimePermission("exitVM")));

        responses.clear();
        // Without the code source readers does not match, and the FilePermission class filter
        // keeps closed's RuntimePermission out of the Deny set, which leaves it empty.
        ask(document("reports", "read"), responses, Text.ASI_QUALIFIED_QUERY_PERMISSIONS, "",
                "com.bea.security.authorization.permissionClassName", FilePermission.class.getName());
        permissions = (PermissionsWithEffect) answer(responses, result);
        PermissionCollection granted = permissions.getPermissions(Effect.Grant);
        assertFalse(granted.implies(new FilePermission("/data/x", "read")), "the policy needs the code source");
        assertFalse(permissions.getPermissions(Effect.Deny).elements().hasMoreElements());
    }

    /**
     * A query without an input permission asks for every permission: a policy whose rule has an
     * obligation gives its permissions with the obligation.
     */
    @Test
    void queryPermissionsWithoutAnInputPermissionGivesTheRuleObligations()
    {
        // vault joins the shared store and stays registered for every test that runs after this
        // one.
        ApplicationPolicyImpl vault = new ApplicationPolicyImpl("vault", pdp);
        vault.addResourceType(new ResourceTypeEntryImpl("document", Arrays.asList("read"), null));
        vault.addResource(new ResourceEntryImpl("keys", "document"));
        RuntimePolicyImpl keepers = policy("keepers", EffectType.GRANT, "staff");
        keepers.addPermission(new FilePermission("/keys/-", "read"));
        ObligationEntryImpl log = new ObligationEntryImpl("log");
        log.addAttributeAssignment(new AttributeAssignmentImpl<OpssString>("channel", new OpssString("mail")));
        ((RuntimeRuleImpl) keepers.getRuntimeRule().get(0)).addGrantObligation(log);
        vault.addPolicy(keepers);
        pdp.addApplicationPolicy(vault);

        List<SimpleAccessResponse> responses = new ArrayList<>();
        assertEquals(Result.PERMIT, ask(new ResourceActionBundle("vault", "document", "keys", "read"), responses,
                Text.ASI_QUALIFIED_QUERY_PERMISSIONS, ""));
        PermissionsWithEffect permissions = (PermissionsWithEffect) answer(responses,
                "com.bea.security.authorization.attrQueryPermissionsResult");
        assertTrue(permissions.getPermissions(Effect.Grant).implies(new FilePermission("/keys/a", "read")));
        // Obligations come back keyed by their name.
        assertTrue(permissions.getObligations(Effect.Grant).containsKey("log"));
    }

    /**
     * Without a collector a query still runs: the actions query answers as ever, the permission
     * query fails on the missing collector, which gives DENY.
     */
    @Test
    void aQueryWithoutACollector()
    {
        // closed denies read on reports/q2, yet the actions query with no collector answers
        // PERMIT.
        assertEquals(Result.PERMIT, ask(document("reports/q2", "read"), null, Text.ASI_QUALIFIED_QUERY_ACTIONS, ""));
        assertEquals(Result.DENY, ask(document("reports", "read"), null, Text.ASI_QUALIFIED_QUERY_PERMISSIONS, ""));
    }

    @Test
    void aResourceIsProtectedUnlessTheAnonymousUserMayAccessIt()
    {
        // An empty subject is the anonymous user; reports is granted only to staff, so it is
        // protected.
        assertTrue(provider.isProtectedResource(new Subject(), document("reports", "read")));
        assertFalse(provider.isProtectedResource(new Subject(), document("public", "read")));
        assertFalse(provider.isProtectedResource(new Subject(), document("lobby", "read")), "granted to the anonymous role");
        // A Resource lambda whose one method answers "url" is not a ResourceActionBundle, and the
        // provider calls it unprotected.
        assertFalse(provider.isProtectedResource(new Subject(), () -> "url"), "an unhandled resource type");
    }

    /**
     * A decision is recorded when the logger of its result lets FINE through; the anonymous probes
     * of isProtectedResource are not recorded.
     */
    @Test
    void accessResultLoggerRecordsTheDecisionsItIsEnabledFor()
    {
        List<String> records = new ArrayList<>();
        Handler handler = new Handler()
        {
            public void publish(LogRecord record)
            {
                records.add(record.getMessage());
            }

            public void flush()
            {
            }

            public void close()
            {
            }
        };
        // Each result has its own logger, named after AccessResultLogger plus the result, so DENY
        // and ABSTAIN can be switched on while PERMIT stays at its default.
        Logger denyLogger = Logger.getLogger(AccessResultLogger.class.getName() + "." + Result.DENY);
        Logger abstainLogger = Logger.getLogger(AccessResultLogger.class.getName() + "." + Result.ABSTAIN);
        for (Logger logger : new Logger[] { denyLogger, abstainLogger })
        {
            logger.setLevel(Level.FINE);
            logger.addHandler(handler);
        }
        try
        {
            // Of the four calls only the DENY and the ABSTAIN are recorded; PERMIT's logger passes
            // no FINE records and the isProtectedResource probe is not recorded, which gives the
            // two records checked below.
            assertEquals(Result.DENY, ask(document("reports/q2", "read"), null));
            assertEquals(Result.PERMIT, ask(document("reports", "read"), null));
            assertEquals(Result.ABSTAIN, ask(() -> "url", null));
            provider.isProtectedResource(new Subject(), document("reports/q1", "write"));
        }
        finally
        {
            // Handlers and levels are put back so these loggers stop collecting for the rest of
            // the JVM.
            for (Logger logger : new Logger[] { denyLogger, abstainLogger })
            {
                logger.removeHandler(handler);
                // A null level makes the logger inherit its parent's level again.
                logger.setLevel(null);
            }
        }
        assertEquals(2, records.size(), records.toString());
        assertTrue(records.get(0).startsWith("DENY") && records.get(0).contains("reports/q2"), records.get(0));
        assertTrue(records.get(1).startsWith("ABSTAIN"), records.get(1));
    }
}
