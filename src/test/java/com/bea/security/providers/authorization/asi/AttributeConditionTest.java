/*
 * Tests rule conditions that compare one attribute with a constant, asked through isAccessAllowed.
 * Each test builds a new application whose single grant policy holds such a condition, then asks
 * with optional request values supplied as a name lookup. The provider starts once with
 * DepartmentRetriever registered under the AttributeRetrievers.1 setting, so the department
 * attribute can be resolved. The cases cover request values, a missing attribute, enum
 * declarations, built-in time and subject attributes, the custom retriever, and rule attributes.
 */
package com.bea.security.providers.authorization.asi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.time.LocalDate;
import java.time.format.TextStyle;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.security.auth.Subject;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.bea.security.providers.authorization.asi.ARME.common.AttributeValue;
import com.bea.security.providers.authorization.asi.ARME.evaluator.BuiltInAttributeRetriever;
import com.bea.security.providers.authorization.asi.ARME.evaluator.EvalSession;
import com.bea.security.quark.CredDeclaration;
import com.bea.security.quark.EnumDeclaration;
import com.jalrazo.BadParameterException;

import host.ResourceActionBundle;
import oracle.security.jps.az.common.info.RuntimeRule.EffectType;
import oracle.security.jps.az.internal.common.info.AttributeEntryImpl;
import oracle.security.jps.az.internal.common.info.ExpressionImpl;
import oracle.security.jps.az.internal.common.info.FunctionEntryImpl;
import oracle.security.jps.az.internal.common.info.RuntimePolicyImpl;
import oracle.security.jps.az.internal.common.info.RuntimeRuleImpl;
import oracle.security.jps.az.internal.runtime.policy.ApplicationPolicyImpl;
import oracle.security.jps.service.policystore.info.DataType;
import oracle.security.jps.service.policystore.info.OpssBoolean;
import oracle.security.jps.service.policystore.info.OpssDate;
import oracle.security.jps.service.policystore.info.OpssInteger;
import oracle.security.jps.service.policystore.info.OpssString;
import weblogic.security.spi.Result;

/**
 * Rule conditions on request, declared, built-in, plug-in and rule attributes, asked through
 * isAccessAllowed.
 */
class AttributeConditionTest extends ProviderFixture
{
    /**
     * Counts the applications created in this class and is never reset, so the names run
     * conditions1, conditions2 and so on and never collide.
     */
    private static int applications;

    /** A custom retriever as a user supplies it: the department of a few known users. */
    public static class DepartmentRetriever implements BuiltInAttributeRetriever
    {
        public String[] getHandledAttributeNames()
        {
            return new String[] { "department" };
        }

        public boolean getAttributeValue(EvalSession session, String attributeName) throws BadParameterException
        {
            // alice maps to sales and bob to it; any other user gets no department.
            String department = "alice".equals(session.getUserId()) ? "sales" : "bob".equals(session.getUserId()) ? "it" : null;
            // For an unknown user, nothing is set and false is returned. Otherwise the result of
            // setAttribute is returned.
            return department != null && session.setAttribute(attributeName, new AttributeValue(department), true);
        }
    }

    @BeforeAll
    static void start()
    {
        startProvider("ApplicationDeploymentParent", "org",
                "AttributeRetrievers.1", DepartmentRetriever.class.getName());
    }

    /** A new application, registered, whose one policy grants "read" on "report" when attribute = value. */
    private static ApplicationPolicyImpl application(String attribute, Class<? extends DataType> type, String function,
            DataType value)
    {
        // The pre-increment means the first application is named conditions1.
        ApplicationPolicyImpl application = newApplication("conditions" + ++applications, "read");
        AttributeEntryImpl entry = new AttributeEntryImpl(attribute, null, null, type);
        application.addAttribute(entry);
        RuntimeRuleImpl rule = new RuntimeRuleImpl("rule", EffectType.GRANT);
        // The attribute entry is the function's first argument and the constant its second, so,
        // for example, STRING_EQUAL(level, "gold") is the condition.
        rule.setCondition(new ExpressionImpl(new FunctionEntryImpl(function, null, OpssBoolean.class),
                Arrays.asList(entry, value)));
        RuntimePolicyImpl policy = new RuntimePolicyImpl("policy");
        policy.addAction("read");
        policy.addRule(rule);
        application.addPolicy(policy);
        pdp.addApplicationPolicy(application);
        return application;
    }

    private static Result ask(ApplicationPolicyImpl application, String user, String... context)
    {
        return ask(application, subject(user, "staff"), context);
    }

    /**
     * The context strings are read as alternating name and value pairs. An odd count throws
     * ArrayIndexOutOfBoundsException at context[i + 1]. values::get returns null for any name that
     * was not supplied.
     */
    private static Result ask(ApplicationPolicyImpl application, Subject subject, String... context)
    {
        Map<String, Object> values = new HashMap<String, Object>();
        // For example, "level", "gold" becomes {level=gold}.
        for (int i = 0; i < context.length; i += 2)
            values.put(context[i], context[i + 1]);
        return provider.isAccessAllowed(subject, null,
                new ResourceActionBundle(application.getName(), "document", "report", "read"), values::get, null);
    }

    /**
     * A shortcut that builds a new application for each call, comparing a string attribute with
     * STRING_EQUAL.
     */
    private static Result ask(String attribute, String value, String user, String... context)
    {
        return ask(application(attribute, OpssString.class, "STRING_EQUAL", new OpssString(value)), user, context);
    }

    /** The same subject asks twice: the decision cached for one value must not answer the other. */
    @Test
    void aConditionOnARequestAttributeHoldsOnlyForItsValue()
    {
        ApplicationPolicyImpl levels = application("level", OpssString.class, "STRING_EQUAL", new OpssString("gold"));
        Subject alice = subject("alice", "staff");
        assertEquals(Result.PERMIT, ask(levels, alice, "level", "gold"));
        // With silver the condition is false and the result is ABSTAIN, not DENY.
        assertEquals(Result.ABSTAIN, ask(levels, alice, "level", "silver"));
    }

    @Test
    void aConditionOnAMissingAttributeDenies()
    {
        // No context is supplied, so level has no value. This gives DENY, unlike a condition that
        // is merely false.
        assertEquals(Result.DENY, ask("level", "gold", "alice"));
    }

    /** A declared enum attribute takes only values of its own enum; another value ends the request. */
    @Test
    void aDeclaredEnumAttributeRejectsAValueOfAnotherEnum()
    {
        ApplicationPolicyImpl colors = application("color", OpssString.class, "STRING_EQUAL", new OpssString("RED"));
        colors.addDeclaration(new EnumDeclaration("Color", Arrays.asList("RED", "GREEN")));
        colors.addDeclaration(new EnumDeclaration("Shape", Arrays.asList("CIRCLE")));
        // These declarations are added after the application was registered with pdp. The
        // CredDeclaration ties the attribute color to the enum Color.
        colors.addDeclaration(new CredDeclaration("color", 15, "Color"));
        assertEquals(Result.PERMIT, ask(colors, "alice", "color", "RED"));
        assertEquals(Result.ABSTAIN, ask(colors, "alice", "color", "GREEN"));
        // CIRCLE belongs to Shape, not Color, so the request ends in an exception instead of a
        // result.
        assertThrows(InvocationException.class, () -> ask(colors, "alice", "color", "CIRCLE"));
    }

    @Test
    void builtInTimeAndSubjectAttributesHaveTheirCurrentValues()
    {
        // The local date and the GMT date are taken separately because the day of the month in GMT
        // can differ from the local one.
        LocalDate today = LocalDate.now();
        LocalDate gmtToday = LocalDate.now(TimeZone.getTimeZone("GMT").toZoneId());
        assertEquals(Result.PERMIT, ask(application("year", OpssInteger.class, "INTEGER_EQUAL",
                new OpssInteger(today.getYear())), "alice"));
        assertEquals(Result.PERMIT, ask(application("dayofmonthgmt", OpssInteger.class, "INTEGER_EQUAL",
                new OpssInteger(gmtToday.getDayOfMonth())), "alice"));
        assertEquals(Result.PERMIT, ask(application("CURRENT_DATE", OpssDate.class, "DATE_EQUAL",
                OpssDate.valueOf(today.toString())), "alice"));
        // The day of the week is compared by its full display name in the default locale.
        assertEquals(Result.PERMIT, ask("dayofweek", today.getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.getDefault()), "alice"));
        // SYS_USER holds the user id, SYS_PRIV the action and SYS_OBJ the resource name of the
        // request. bob's user id does not match alice, so the last line abstains.
        assertEquals(Result.PERMIT, ask("SYS_USER", "alice", "alice"));
        assertEquals(Result.PERMIT, ask("SYS_PRIV", "read", "alice"));
        assertEquals(Result.PERMIT, ask("SYS_OBJ", "report", "alice"));
        assertEquals(Result.ABSTAIN, ask("SYS_USER", "alice", "bob"));
    }

    @Test
    void aCustomRetrieverNamedInTheSettingsSuppliesItsAttribute()
    {
        assertEquals(Result.PERMIT, ask("department", "sales", "alice"));
        // bob resolves to it, so the condition is false and the request abstains.
        assertEquals(Result.ABSTAIN, ask("department", "sales", "bob"));
    }

    @Test
    void ruleAttributesNameTheRuleUnderEvaluation()
    {
        assertEquals(Result.PERMIT, ask("SYS_RULE_PRIV", "read", "alice"));
        assertEquals(Result.PERMIT, ask("SYS_RULE_OBJ", "report", "alice"));
    }
}
