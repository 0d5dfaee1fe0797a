/*
 * Checks conditions on attributes fetched from an in-memory LDAP directory and an in-memory H2
 * database. Both sources are registered as PIP service instances in the JPS context before the
 * provider starts. start loads the entries and tables, builds three PIPs, one of which points only
 * at a port with no listener, and installs the context. closeSources later restores an empty
 * context and stops both sources. Each test registers an application through application, whose
 * rules each compare one PIP attribute with a literal. It asks as different users, so the fetched
 * values decide between PERMIT and ABSTAIN.
 */
package com.bea.security.providers.authorization.asi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Arrays;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;

import host.ResourceActionBundle;
import oracle.security.jps.JpsContextFactory;
import oracle.security.jps.JpsContextImpl;
import oracle.security.jps.az.common.info.RuntimeRule.EffectType;
import oracle.security.jps.az.internal.common.info.AttributeEntryImpl;
import oracle.security.jps.az.internal.common.info.ExpressionImpl;
import oracle.security.jps.az.internal.common.info.FunctionEntryImpl;
import oracle.security.jps.az.internal.common.info.RuntimePolicyImpl;
import oracle.security.jps.az.internal.common.info.RuntimeRuleImpl;
import oracle.security.jps.az.internal.runtime.policy.ApplicationPolicyImpl;
import oracle.security.jps.az.internal.runtime.service.PIPServiceImpl;
import oracle.security.jps.az.service.PIPService;
import oracle.security.jps.service.policystore.info.OpssBoolean;
import oracle.security.jps.service.policystore.info.OpssString;
import weblogic.security.spi.Result;

/**
 * Policy conditions on attributes from an LDAP directory (an in-memory directory server on a
 * loopback port) and from a database (in-memory H2), configured as PIPs of the policy platform.
 */
class PipAttributeTest extends ProviderFixture
{
    /**
     * Static so the BeforeAll and AfterAll methods can share it across all tests.
     */
    private static InMemoryDirectoryServer directory;
    private static Connection database;

    @BeforeAll
    static void start() throws Exception
    {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("dc=example,dc=com");
        // Port 0 lets the listener pick a free port; getListenPort reads it back for the PIP's
        // URL.
        config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", loopback, 0, null));
        // With no schema the server checks no entry against object classes, so attributes such as
        // location are accepted as given.
        config.setSchema(null);
        directory = new InMemoryDirectoryServer(config);
        directory.add("dn: dc=example,dc=com", "objectClass: domain", "dc: example");
        // alice has two title values and department 42, bob one title and department 7; units 42
        // and 7 each hold a location, which the location attribute is read from.
        directory.add("dn: uid=alice,dc=example,dc=com", "objectClass: person", "uid: alice",
                "mail: alice@example.com", "title: manager", "title: auditor", "departmentNumber: 42");
        directory.add("dn: uid=bob,dc=example,dc=com", "objectClass: person", "uid: bob", "mail: bob@example.com",
                "title: clerk", "departmentNumber: 7");
        directory.add("dn: ou=42,dc=example,dc=com", "objectClass: organizationalUnit", "ou: 42", "location: Berlin");
        directory.add("dn: ou=7,dc=example,dc=com", "objectClass: organizationalUnit", "ou: 7", "location: Oslo");
        directory.startListening();

        // DB_CLOSE_DELAY=-1 keeps the named in-memory database alive after connections close, so
        // the PIP connecting to jdbc:h2:mem:pip sees these tables.
        database = DriverManager.getConnection("jdbc:h2:mem:pip;DB_CLOSE_DELAY=-1");
        try (Statement sql = database.createStatement())
        {
            sql.execute("create table members(uid varchar(20), status varchar(20), fee varchar(20))");
            // carol's row is changed only by the ttl test, so that test does not disturb the
            // others.
            sql.execute("insert into members values ('alice', 'active', 'paid'), ('bob', 'locked', 'due'), ('carol', 'active', 'paid')");
            sql.execute("create table projects(uid varchar(20), project varchar(20))");
            sql.execute("insert into projects values ('alice', 'apollo'), ('alice', 'gemini'), ('bob', 'mercury')");
            sql.execute("create table budgets(dept varchar(20), budget varchar(20))");
            sql.execute("insert into budgets values ('42', 'large'), ('7', 'small')");
            sql.execute("create table perks(title varchar(20), perk varchar(20), active varchar(1))");
            // Only rows with active 'y' match, so alice's manager title yields no perk and her
            // auditor title yields desk.
            sql.execute("insert into perks values ('manager', 'car', 'n'), ('auditor', 'desk', 'y'), ('clerk', 'chair', 'y')");
        }

        String host = "ldap://" + loopback.getHostAddress() + ":";
        int closedPort;
        // Once the try block closes this socket, nothing listens on the port, so connections to it
        // are refused.
        try (ServerSocket socket = new ServerSocket(0, 1, loopback))
        {
            closedPort = socket.getLocalPort();
        }
        // the primary server is down, the second one answers
        PIPServiceImpl ldap = new PIPServiceImpl("directory");
        ldap.setProperty("type", "LDAP_PIP");
        // Two space-separated URLs, the refused port first and the live server second; lookups
        // must still succeed.
        ldap.setProperty("ldap.url", host + closedPort + " " + host + directory.getListenPort());
        ldap.setProperty("search.base", "dc=example,dc=com");
        ldap.setProperty("failed.server.retry.interval", "60");
        for (String name : new String[] { "mail", "title", "departmentNumber" })
            ldap.setAttributeProperty(name, "query", "(uid=%SYS_USER%)");
        ldap.setAttributeProperty("location", "query", "(ou=%departmentNumber%)");

        PIPServiceImpl down = new PIPServiceImpl("down");
        down.setProperty("type", "LDAP_PIP");
        // Only the refused port, so badge can never be fetched.
        down.setProperty("ldap.url", host + closedPort);
        down.setProperty("search.base", "dc=example,dc=com");
        down.setAttributeProperty("badge", "query", "(uid=%SYS_USER%)");

        // the type's case does not matter
        PIPServiceImpl db = new PIPServiceImpl("members");
        db.setProperty("type", "rdbms_pip");
        db.setProperty("jdbc.driver", "org.h2.Driver");
        db.setProperty("jdbc.url", "jdbc:h2:mem:pip");
        db.setAttributeProperty("status", "query", "select status from members where uid = %SYS_USER%");
        // Only status has a time to live; fee has none, which the ttl test depends on.
        db.setAttributeProperty("status", "ttl", "60");
        db.setAttributeProperty("fee", "query", "select fee from members where uid = %SYS_USER%");
        db.setAttributeProperty("project", "query", "select project from projects where uid = %SYS_USER%");
        // departmentNumber comes from the directory, so this database query depends on the other
        // PIP.
        db.setAttributeProperty("budget", "query", "select budget from budgets where dept = %departmentNumber%");
        // title has two values for alice, so this query runs once per value.
        db.setAttributeProperty("perk", "query", "select perk from perks where title = %title% and active = 'y'");
        // the placeholder stands for a percent sign of the query itself
        db.setAttributeProperty("dues", "query",
                "select fee from members where uid = %SYS_USER% and status like 'act__OPSS_PERCENT_SIGN__'");
        // A query without any query attribute.
        db.setAttributeProperty("topBudget", "query", "select budget from budgets where dept like '4__OPSS_PERCENT_SIGN__'");

        JpsContextImpl context = new JpsContextImpl();
        // All three PIPs go into the context, which is installed before startProvider.
        for (PIPServiceImpl pip : new PIPServiceImpl[] { ldap, down, db })
            context.addServiceInstance(PIPService.class, pip);
        JpsContextFactory.getContextFactory().setContext(context);
        startProvider();
    }

    /** Runs before the fixture stops the provider. */
    @AfterAll
    static void closeSources() throws Exception
    {
        // An empty context replaces this one so later tests do not see these PIPs.
        JpsContextFactory.getContextFactory().setContext(new JpsContextImpl());
        // true also closes connections still open to the directory.
        directory.shutDown(true);
        database.close();
    }

    /**
     * An application whose document "report" may be read, written and printed, each action granted
     * by a rule whose condition is the given function of a PIP attribute and a string.
     */
    private static void application(String name, String... conditions)
    {
        // conditions is read in triples of function name, attribute name and literal, and triple k
        // grants action k; for example ("STRING_EQUAL", "fee", "paid") becomes read-rule with
        // STRING_EQUAL(fee, "paid").
        ApplicationPolicyImpl application = newApplication(name, "read", "write", "print");
        // an attribute that a query uses is declared like the others
        application.addAttribute(new AttributeEntryImpl("departmentNumber", null, null, OpssString.class));
        String[] actions = { "read", "write", "print" };
        for (int i = 0; i < conditions.length; i += 3)
        {
            AttributeEntryImpl attribute = new AttributeEntryImpl(conditions[i + 1], null, null, OpssString.class);
            application.addAttribute(attribute);
            FunctionEntryImpl function = new FunctionEntryImpl(conditions[i], null, OpssBoolean.class);
            OpssString value = new OpssString(conditions[i + 2]);
            // i / 3 picks the action: i = 0 gives read, 3 write, 6 print; a fourth triple would
            // index past the array and throw.
            RuntimeRuleImpl rule = new RuntimeRuleImpl(actions[i / 3] + "-rule", EffectType.GRANT);
            // For _IS_IN functions the literal comes first, so STRING_IS_IN("auditor", title) is
            // true when auditor is among the user's titles.
            rule.setCondition(new ExpressionImpl(function, conditions[i].endsWith("_IS_IN")
                    ? Arrays.asList(value, attribute) : Arrays.asList(attribute, value)));
            RuntimePolicyImpl policy = new RuntimePolicyImpl(actions[i / 3]);
            policy.addAction(actions[i / 3]);
            policy.addRule(rule);
            application.addPolicy(policy);
        }
        pdp.addApplicationPolicy(application);
    }

    /** A new subject each time, so no decision is answered from an earlier subject's cache. */
    private static Result ask(String user, String application, String action)
    {
        return provider.isAccessAllowed(subject(user), null,
                new ResourceActionBundle(application, "document", "report", action), null, null);
    }

    /** Single- and multi-valued directory attributes, and one whose filter uses another attribute. */
    @Test
    void directoryAttributesDecide()
    {
        // read compares the mail value, write looks for auditor among the titles, and print
        // compares the location reached through departmentNumber.
        application("staff", "STRING_EQUAL", "mail", "alice@example.com", "STRING_IS_IN", "title", "auditor",
                "STRING_EQUAL", "location", "Berlin");
        for (String action : new String[] { "read", "write", "print" })
        {
            assertEquals(Result.PERMIT, ask("alice", "staff", action), action);
            // bob fails every condition, and with no rule left to decide the result is ABSTAIN
            // rather than DENY.
            assertEquals(Result.ABSTAIN, ask("bob", "staff", action), action);
        }
    }

    /** The same for the database, where one query uses an attribute from the directory. */
    @Test
    void databaseAttributesDecide()
    {
        // budget needs alice's departmentNumber 42 from the directory, which gives large; bob has
        // fee due, project mercury and budget small.
        application("projects", "STRING_EQUAL", "fee", "paid", "STRING_IS_IN", "project", "gemini",
                "STRING_EQUAL", "budget", "large");
        for (String action : new String[] { "read", "write", "print" })
        {
            assertEquals(Result.PERMIT, ask("alice", "projects", action), action);
            assertEquals(Result.ABSTAIN, ask("bob", "projects", action), action);
        }
    }

    /** "status" is kept 60 seconds, "fee" is not kept: after a change only "fee" is read anew. */
    @Test
    void aCachedValueIsNotFetchedAgainWithinItsTtl() throws Exception
    {
        application("club", "STRING_EQUAL", "status", "active", "STRING_EQUAL", "fee", "paid");
        // read fetches status, which is then kept for its 60 seconds.
        assertEquals(Result.PERMIT, ask("carol", "club", "read"));
        // write fetches fee, which is not kept.
        assertEquals(Result.PERMIT, ask("carol", "club", "write"));
        try (Statement sql = database.createStatement())
        {
            sql.execute("update members set status = 'locked', fee = 'due' where uid = 'carol'");
        }
        // read still permits on the kept status active, while write fetches fee again, now due,
        // and abstains; each ask uses a new subject, so the outcome comes from the attribute
        // values, not from an earlier decision.
        assertEquals(Result.PERMIT, ask("carol", "club", "read"));
        assertEquals(Result.ABSTAIN, ask("carol", "club", "write"));
    }

    /** A source that cannot be reached yields no value: with no other decision the host is told why. */
    @Test
    void anUnreachableServerLeavesTheAttributeMissing()
    {
        application("gate", "STRING_EQUAL", "badge", "x");
        // badge yields no value and no other rule decides, so isAccessAllowed throws
        // InvocationException naming the attribute in single quotes.
        InvocationException missing = assertThrows(InvocationException.class, () -> ask("alice", "gate", "read"));
        assertTrue(missing.getMessage().contains("'badge'"), missing.getMessage());
    }

    /** alice has two titles, so the query is asked for each and its rows are joined. */
    @Test
    void aQueryAsksForEachValueOfAMultiValuedAttribute()
    {
        // perk is looked up for each of alice's titles and only the auditor row is active, giving
        // desk; bob's title clerk gives chair.
        application("perks", "STRING_EQUAL", "perk", "desk", "STRING_IS_IN", "title", "auditor");
        assertEquals(Result.PERMIT, ask("alice", "perks", "read"));
        assertEquals(Result.ABSTAIN, ask("bob", "perks", "read"));
    }

    /** A percent sign in a query with a query attribute and in one without. */
    @Test
    void aQueryKeepsItsOwnPercentSigns()
    {
        application("percent", "STRING_EQUAL", "dues", "paid", "STRING_EQUAL", "topBudget", "large");
        // dues matches alice's status active through the like pattern, and topBudget matches
        // department 42, giving large.
        assertEquals(Result.PERMIT, ask("alice", "percent", "read"));
        assertEquals(Result.PERMIT, ask("alice", "percent", "write"));
    }
}
