/*
 * Tests how isAccessAllowed turns policy decisions into PERMIT, DENY or ABSTAIN. Each test builds
 * an application policy in memory, registers it with the shared pdp, and then asks the shared
 * provider about one resource and action. The provider is started once for the whole class, and
 * every test registers its applications under its own names. The tests cover group and role
 * principals, an application changed after a cached answer, requests that no policy covers, a null
 * subject, and the permit-and-deny result of every built-in combining algorithm.
 */
package com.bea.security.providers.authorization.asi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Arrays;

import javax.security.auth.Subject;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import host.ResourceActionBundle;
import oracle.security.jps.az.common.info.CombiningAlgorithmEntry.BuiltInCombiner;
import oracle.security.jps.az.common.info.CombiningAlgorithmEntry.USAGE;
import oracle.security.jps.az.common.info.RuntimeRule.EffectType;
import oracle.security.jps.az.internal.common.info.RuntimePolicyImpl;
import oracle.security.jps.az.internal.common.info.RuntimePolicySetImpl;
import oracle.security.jps.az.internal.common.info.RuntimeRolePolicyImpl;
import oracle.security.jps.az.internal.common.info.RuntimeRuleImpl;
import oracle.security.jps.az.internal.common.util.AzPrincipalUtil;
import oracle.security.jps.az.internal.runtime.policy.ApplicationPolicyImpl;
import oracle.security.jps.principals.JpsApplicationRole;
import weblogic.security.principal.GroupPrincipal;
import weblogic.security.spi.InvalidPrincipalException;
import weblogic.security.spi.Resource;
import weblogic.security.spi.Result;

class AccessDecisionTest extends ProviderFixture
{
    @BeforeAll
    static void start()
    {
        // a deployment parent puts the application scope into the engine object names
        startProvider("ApplicationDeploymentParent", "org");
    }

    /**
     * Every request uses resource type "document", and the remaining arguments are passed as null;
     * only subject, application, resource and action vary.
     */
    private static Result ask(Subject subject, String application, String resource, String action)
    {
        return provider.isAccessAllowed(subject, null, new ResourceActionBundle(application, "document", resource, action),
                null, null);
    }

    /**
     * Each application declares read, write and print. Because print is declared, a print request
     * with no matching policy reaches policy evaluation and is not refused as an unknown action.
     */
    private static ApplicationPolicyImpl application(String name)
    {
        return newApplication(name, "read", "write", "print");
    }

    /**
     * Each policy gets exactly one rule, named after the policy, with the given effect. A null
     * action adds no action, as the policy-set members in the combining test do. No principal is
     * added here; callers add one when needed.
     */
    private static RuntimePolicyImpl policy(String name, String action, EffectType effect)
    {
        RuntimePolicyImpl policy = new RuntimePolicyImpl(name);
        if (action != null)
            policy.addAction(action);
        policy.addRule(new RuntimeRuleImpl(name + "-rule", effect));
        return policy;
    }

    @Test
    void aGroupPolicyPermitsAndADenyPolicyDenies()
    {
        ApplicationPolicyImpl shop = application("shop");
        RuntimePolicyImpl readers = policy("readers", "read", EffectType.GRANT);
        readers.addPrincipal(new GroupPrincipal("staff"));
        shop.addPolicy(readers);
        // The deny policy names no principal, yet alice's write request is still denied.
        shop.addPolicy(policy("no-writes", "write", EffectType.DENY));
        pdp.addApplicationPolicy(shop);

        assertEquals(Result.PERMIT, ask(subject("alice", "staff"), "shop", "report", "read"));
        assertEquals(Result.DENY, ask(subject("alice", "staff"), "shop", "report", "write"));
    }

    /** The same subject asks twice: the second answer must not come from the decision cache. */
    @Test
    void aChangedApplicationPolicyIsNotAnsweredFromTheCache()
    {
        ApplicationPolicyImpl archive = application("archive");
        // This grant names no principal, so carol, who holds no groups, is permitted.
        archive.addPolicy(policy("readers", "read", EffectType.GRANT));
        pdp.addApplicationPolicy(archive);
        Subject carol = subject("carol");
        assertEquals(Result.PERMIT, ask(carol, "archive", "report", "read"));

        // The deny policy is added to the already registered application object, and
        // addApplicationPolicy is not called again. The second answer therefore shows whether the
        // provider sees the changed object.
        archive.addPolicy(policy("closed", "read", EffectType.DENY));
        assertEquals(Result.DENY, ask(carol, "archive", "report", "read"));
    }

    @Test
    void noApplicablePolicyOrAnUnhandledResourceTypeAbstains()
    {
        ApplicationPolicyImpl library = application("library");
        RuntimePolicyImpl readers = policy("readers", "read", EffectType.GRANT);
        readers.addPrincipal(new GroupPrincipal("staff"));
        library.addPolicy(readers);
        pdp.addApplicationPolicy(library);

        // bob is not in staff, so no policy applies and the result is ABSTAIN, not DENY. The next
        // two lines cover a declared action with no policy and an application that was never
        // registered.
        assertEquals(Result.ABSTAIN, ask(subject("bob", "guests"), "library", "report", "read"));
        assertEquals(Result.ABSTAIN, ask(subject("alice", "staff"), "library", "report", "print"));
        assertEquals(Result.ABSTAIN, ask(subject("alice", "staff"), "no-such-application", "report", "read"));
        // A bare Resource that is not a ResourceActionBundle is a resource type this provider does
        // not handle, and it also abstains.
        Resource url = () -> "url";
        assertEquals(Result.ABSTAIN, provider.isAccessAllowed(subject("alice", "staff"), null, url, null, null));
    }

    @Test
    void aNullSubjectIsAnInvalidPrincipal()
    {
        // A missing subject raises an exception instead of producing an abstain result.
        assertThrows(InvalidPrincipalException.class,
                () -> provider.isAccessAllowed(null, null, new ResourceActionBundle("shop", "document", "report", "read"),
                        null, null));
    }

    @Test
    void aRolePolicyGrantsThroughAnApplicationRole()
    {
        ApplicationPolicyImpl office = application("office");
        JpsApplicationRole printer = new JpsApplicationRole("office", "printer");
        // The role policy maps the staff group to the application role printer. The printing
        // policy grants only to that role, so alice reaches print only through the role, and bob,
        // a guest, abstains.
        RuntimeRolePolicyImpl staffPrint = new RuntimeRolePolicyImpl("staff-print", Arrays.asList(printer));
        staffPrint.addPrincipal(new GroupPrincipal("staff"));
        staffPrint.addRule(new RuntimeRuleImpl("staff-print-rule", EffectType.GRANT));
        office.addPolicy(staffPrint);
        RuntimePolicyImpl printing = policy("printing", "print", EffectType.GRANT);
        printing.addPrincipal(printer);
        office.addPolicy(printing);
        pdp.addApplicationPolicy(office);

        assertEquals(Result.PERMIT, ask(subject("alice", "staff"), "office", "report", "print"));
        assertEquals(Result.ABSTAIN, ask(subject("bob", "guests"), "office", "report", "print"));

        // without role policies an empty subject still holds the anonymous role
        ApplicationPolicyImpl lobby = application("lobby");
        RuntimePolicyImpl visitors = policy("visitors", "read", EffectType.GRANT);
        // The visitors policy grants to the anonymous role. A new Subject with no principals is
        // still permitted through it.
        visitors.addPrincipal(AzPrincipalUtil.createJpsAnonymousRole());
        lobby.addPolicy(visitors);
        pdp.addApplicationPolicy(lobby);
        assertEquals(Result.PERMIT, ask(new Subject(), "lobby", "report", "read"));
    }

    /**
     * The same permit rule and deny rule, combined in one policy by each rule-combining algorithm
     * and, as two policies, in a policy set by each policy-combining algorithm.
     */
    @Test
    void eachCombiningAlgorithmCombinesAPermitAndADeny()
    {
        // For every built-in algorithm, the same permit and deny are combined. For example,
        // deny-overrides yields DENY, while first-applicable sees the permit first and yields
        // PERMIT.
        for (BuiltInCombiner algorithm : BuiltInCombiner.values())
        {
            String name = algorithm.getName();
            Result expected;
            switch (algorithm)
            {
                case DENY_OVERRIDES:
                case ORDERED_DENY_OVERRIDES:
                case PERMIT_UNLESS_DENY:
                    expected = Result.DENY;
                    break;
                case ONLY_ONE_APPLICABLE:
                    expected = Result.ABSTAIN; // two applicable policies: indeterminate
                    break;
                default: // permit-overrides, ordered-permit-overrides, deny-unless-permit, first-applicable
                    expected = Result.PERMIT;
            }

            // Only algorithms usable for rule combining get the single-policy case. Every
            // algorithm gets the policy-set case below.
            if (algorithm.getAlgorithmUsage() == USAGE.RULE_AND_POLICY_COMBINING)
            {
                // The algorithm name in the application name keeps each iteration's registration
                // separate from the others.
                ApplicationPolicyImpl rules = application("rules-" + name);
                RuntimePolicyImpl pair = new RuntimePolicyImpl("pair");
                // The permit rule is added before the deny rule, which is why the ordered and
                // first-applicable algorithms expect PERMIT.
                pair.addRule(new RuntimeRuleImpl("permit-rule", EffectType.GRANT));
                pair.addRule(new RuntimeRuleImpl("deny-rule", EffectType.DENY));
                pair.setRuleCombiningAlgorithm(name);
                rules.addPolicy(pair);
                pdp.addApplicationPolicy(rules);
                assertEquals(expected, ask(subject("alice"), "rules-" + name, "report", "read"), "rules " + name);
            }

            ApplicationPolicyImpl members = application("set-" + name);
            members.addPolicy(policy("permit-policy", null, EffectType.GRANT));
            members.addPolicy(policy("deny-policy", null, EffectType.DENY));
            // The set refers to its members by name, so these strings must match the policy names
            // added to members above.
            RuntimePolicySetImpl set = new RuntimePolicySetImpl("pair", name);
            set.addPolicy("permit-policy");
            set.addPolicy("deny-policy");
            members.addPolicySet(set);
            pdp.addApplicationPolicy(members);
            assertEquals(expected, ask(subject("alice"), "set-" + name, "report", "read"), "set " + name);
        }
    }
}
