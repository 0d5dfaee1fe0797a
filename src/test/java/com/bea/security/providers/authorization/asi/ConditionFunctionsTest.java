/*
 * Tests built-in condition functions through full access decisions. Each case builds a condition
 * tree with the short helpers f, fn, bag and the value makers, then wraps it in BOOLEAN_EQUAL with
 * the expected boolean. It is decided on a new one-policy application, and only PERMIT passes.
 * Because the expected value is part of the condition, a wrongly computed value and an evaluation
 * error both fail to permit, and false cases are tested the same way as true ones. Each test
 * groups many true checks under one AND and adds separate false checks.
 */
package com.bea.security.providers.authorization.asi;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import host.ResourceActionBundle;
import oracle.security.jps.az.internal.common.info.ExpressionImpl;
import oracle.security.jps.az.internal.common.info.FunctionElementImpl;
import oracle.security.jps.az.internal.common.info.FunctionEntryImpl;
import oracle.security.jps.az.internal.runtime.policy.ApplicationPolicyImpl;
import oracle.security.jps.service.policystore.info.DataType;
import oracle.security.jps.service.policystore.info.ExpressionComponent;
import oracle.security.jps.service.policystore.info.OpssBoolean;
import oracle.security.jps.service.policystore.info.OpssDouble;
import oracle.security.jps.service.policystore.info.OpssInteger;
import oracle.security.jps.service.policystore.info.OpssString;
import oracle.security.jps.service.policystore.info.ValueCollection;
import weblogic.security.spi.Result;

/**
 * Rule conditions with built-in functions: each case is a one-rule grant policy whose condition
 * compares the function's value with the expected one.
 */
class ConditionFunctionsTest extends ProviderFixture
{
    /**
     * Gives each decision its own application, named functions-1, functions-2 and so on, so no
     * earlier policy or cached answer affects it.
     */
    private static int applications;

    @BeforeAll
    static void start()
    {
        startProvider();
    }

    /** The decision on a new application whose only policy grants read under the condition. */
    private static Result decide(ExpressionImpl condition)
    {
        String name = "functions-" + ++applications;
        ApplicationPolicyImpl application = newApplication(name, "read");
        addConditionalPolicy(application, condition);
        return provider.isAccessAllowed(subject("alice"), null,
                new ResourceActionBundle(name, "document", "report", "read"), null, null);
    }

    /** The condition has the expected value: compared with it, it permits (an error would not). */
    private static void check(boolean expected, ExpressionImpl condition)
    {
        // The condition's text is the failure message, so a failing case names its expression.
        assertEquals(Result.PERMIT, decide(f("BOOLEAN_EQUAL", condition, new OpssBoolean(expected))), condition.toString());
    }

    private static ExpressionImpl f(String function, ExpressionComponent... args)
    {
        // Builds a call of the named function on the arguments, given in order. No return type is
        // given here, unlike the conditions in AttributeConditionTest.
        return new ExpressionImpl(new FunctionEntryImpl(function, null, null), Arrays.asList(args));
    }

    private static FunctionElementImpl fn(String function)
    {
        // Names a function as a value, passed to higher-order functions such as ANY_OF and MAP,
        // whereas f calls it.
        return new FunctionElementImpl(function);
    }

    /**
     * Keeps order and duplicates, so bag(a, b, a) has size 3.
     */
    private static ValueCollection bag(DataType... values)
    {
        ValueCollection bag = new ValueCollection();
        bag.setValues(Arrays.asList(values));
        return bag;
    }

    private static OpssInteger i(int value)
    {
        return new OpssInteger(value);
    }

    private static OpssDouble d(double value)
    {
        return new OpssDouble(value);
    }

    private static OpssString s(String value)
    {
        return new OpssString(value);
    }

    private static DataType v(DataType.TYPE type, String value)
    {
        // Parses the text into the given data type.
        return DataType.getDataTypeObjectFromString(type, value);
    }

    @Test
    void comparison()
    {
        check(true, f("AND", f("INTEGER_GREATER_THAN", i(5), i(3)), f("DOUBLE_GREATER_THAN_OR_EQUAL", d(2.5), d(2.5)),
                f("STRING_GREATER_THAN", s("b"), s("a")), f("INTEGER_LESS_THAN", i(2), i(3))));
        // Equal values are not greater, so 3 > 3 is false.
        check(false, f("INTEGER_GREATER_THAN", i(3), i(3)));
        check(false, f("DATE_GREATER_THAN_OR_EQUAL", v(DataType.TYPE.DATE, "2026-01-01"), v(DataType.TYPE.DATE, "2026-01-02")));
    }

    @Test
    void arithmetic()
    {
        // INTEGER_ADD takes three arguments: 2+3+4=9. INTEGER_DIVIDE truncates toward zero, so
        // -7/2 gives -3. ROUND(2.6) is 3 and FLOOR(-1.5) is -2.
        check(true, f("AND", f("INTEGER_EQUAL", f("INTEGER_ADD", i(2), i(3), i(4)), i(9)),
                f("INTEGER_EQUAL", f("INTEGER_SUBTRACT", i(2), i(5)), i(-3)),
                f("INTEGER_EQUAL", f("INTEGER_MOD", i(7), i(3)), i(1)),
                f("INTEGER_EQUAL", f("INTEGER_DIVIDE", i(-7), i(2)), i(-3)),
                f("DOUBLE_EQUAL", f("DOUBLE_DIVIDE", d(7), d(2)), d(3.5)),
                f("DOUBLE_EQUAL", f("ROUND", d(2.6)), d(3)), f("DOUBLE_EQUAL", f("FLOOR", d(-1.5)), d(-2))));
        check(false, f("INTEGER_EQUAL", f("INTEGER_MULTIPLY", i(2), i(3)), i(5)));
    }

    @Test
    void stringAndConversion()
    {
        // The prefix or part comes first, so STRING_STARTS_WITH(ab, abc) holds. An end index of -1
        // means up to the end: hello from index 1 gives ello. DOUBLE_TO_INTEGER truncates 3.9 to
        // 3.
        check(true, f("AND", f("STRING_EQUAL", f("STRING_CONCATENATE", s("ab"), s("cd"), s("e")), s("abcde")),
                f("STRING_STARTS_WITH", s("ab"), s("abc")), f("STRING_CONTAINS", s("bc"), s("abcd")),
                f("STRING_EQUAL", f("STRING_SUBSTRING", s("hello"), i(1), i(-1)), s("ello")),
                f("STRING_EQUAL", f("STRING_NORMALIZE_TO_LOWER_CASE", s("AbC")), s("abc")),
                f("STRING_EQUAL", f("STRING_NORMALIZE_SPACE", s("  x ")), s("x")),
                f("INTEGER_EQUAL", f("DOUBLE_TO_INTEGER", d(3.9)), i(3)),
                f("STRING_EQUAL", f("STRING_FROM_INTEGER", i(42)), s("42")),
                f("INTEGER_EQUAL", f("INTEGER_FROM_STRING", s("42")), i(42))));
        // x is not a suffix of abc.
        check(false, f("STRING_ENDS_WITH", s("x"), s("abc")));
    }

    @Test
    void bagAndSet()
    {
        // BAG_SIZE counts duplicates. SET_EQUALS ignores order and duplicates. The union of {a,b}
        // and {b,c} has size 3 because b appears once.
        check(true, f("AND", f("INTEGER_EQUAL", f("STRING_BAG_SIZE", bag(s("a"), s("b"), s("a"))), i(3)),
                f("STRING_EQUAL", f("STRING_ONE_AND_ONLY", bag(s("x"))), s("x")),
                f("STRING_AT_LEAST_ONE_MEMBER_OF", bag(s("a"), s("z")), bag(s("a"), s("b"))),
                f("STRING_SUBSET", bag(s("a")), bag(s("a"), s("b"))),
                f("STRING_SET_EQUALS", bag(s("a"), s("b"), s("a")), bag(s("b"), s("a"))),
                f("INTEGER_EQUAL", f("STRING_BAG_SIZE", f("STRING_UNION", bag(s("a"), s("b")), bag(s("b"), s("c")))), i(3)),
                f("STRING_IS_IN", s("b"), f("STRING_INTERSECTION", bag(s("a"), s("b")), bag(s("b"), s("c"))))));
        // c is not in {a,b}, so the subset fails. The next line fails because no element is
        // shared.
        check(false, f("STRING_SUBSET", bag(s("a"), s("c")), bag(s("a"), s("b"))));
        check(false, f("STRING_AT_LEAST_ONE_MEMBER_OF", bag(s("c")), bag(s("a"), s("b"))));
    }

    @Test
    void higherOrder()
    {
        // ALL_OF(>, 10, {1,2}) holds because 10>1 and 10>2. ANY_OF_ALL holds because 5 exceeds
        // both 1 and 4. ALL_OF_ANY holds because 3 and 4 each exceed 1.
        check(true, f("AND", f("ANY_OF", fn("STRING_EQUAL"), s("b"), bag(s("a"), s("b"))),
                f("ALL_OF", fn("INTEGER_GREATER_THAN"), i(10), bag(i(1), i(2))),
                f("ANY_OF_ALL", fn("INTEGER_GREATER_THAN"), bag(i(3), i(5)), bag(i(1), i(4))),
                f("ALL_OF_ANY", fn("INTEGER_GREATER_THAN"), bag(i(3), i(4)), bag(i(1), i(4))),
                f("STRING_IS_IN", s("a"), f("MAP", fn("STRING_NORMALIZE_TO_LOWER_CASE"), bag(s("A"), s("B"))))));
        // Neither 3 nor 4 exceeds 4, so ANY_OF_ALL is false. The next line fails because 3>4 is
        // false.
        check(false, f("ANY_OF_ALL", fn("INTEGER_GREATER_THAN"), bag(i(3), i(4)), bag(i(1), i(4))));
        check(false, f("ALL_OF_ALL", fn("INTEGER_GREATER_THAN"), bag(i(3), i(5)), bag(i(1), i(4))));
        check(false, f("ANY_OF_ANY", fn("STRING_EQUAL"), bag(s("a"), s("b")), bag(s("c"), s("d"))));
    }

    @Test
    void logical()
    {
        OpssBoolean yes = new OpssBoolean(true);
        OpssBoolean no = new OpssBoolean(false);
        // N_OF(2, yes, no, yes) counts two true values, so it holds. With only one true value, the
        // last check is false.
        check(true, f("AND", yes, f("OR", no, yes), f("NOT", no), f("N_OF", i(2), yes, no, yes)));
        check(false, f("AND", yes, no));
        check(false, f("N_OF", i(2), yes, no, no));
    }

    /** 10.3 s minus 1.5 s borrows a second: 8.8 s. */
    @Test
    void dateTime()
    {
        ExpressionImpl difference = f("DATE_TIME_SUBTRACT_DAYTIME_DURATION", v(DataType.TYPE.DATE_TIME, "2026-01-01T00:00:10.3Z"),
                v(DataType.TYPE.DAYTIME_DURATION, "PT1.5S"));
        // The year-month duration P1Y2M moves the date fourteen months forward and keeps the day
        // of the month.
        check(true, f("AND", f("DATE_TIME_EQUAL", difference, v(DataType.TYPE.DATE_TIME, "2026-01-01T00:00:08.8Z")),
                f("DATE_EQUAL", f("DATE_ADD_YEARMONTH_DURATION", v(DataType.TYPE.DATE, "2026-01-15"),
                        v(DataType.TYPE.YEARMONTH_DURATION, "P1Y2M")), v(DataType.TYPE.DATE, "2027-03-15"))));
        // 10.8 s would be the sum, not the difference, so this comparison is false.
        check(false, f("DATE_TIME_EQUAL", difference, v(DataType.TYPE.DATE_TIME, "2026-01-01T00:00:10.8Z")));
    }

    @Test
    void regexpAndSpecialMatch()
    {
        // An RFC822 domain pattern matches the domain part regardless of case, and a leading dot
        // matches subdomains. An X500 name matches a longer name that ends with its components.
        check(true, f("AND", f("STRING_REGEXP_MATCH", s("^ab+c$"), s("abbc")),
                f("RFC822_NAME_MATCH", s("example.com"), v(DataType.TYPE.RFC822_NAME, "Joe@EXAMPLE.com")),
                f("RFC822_NAME_MATCH", s(".example.com"), v(DataType.TYPE.RFC822_NAME, "joe@mail.example.com")),
                f("X500_NAME_MATCH", v(DataType.TYPE.X500_NAME, "O=Example,C=US"), v(DataType.TYPE.X500_NAME, "CN=Joe,O=Example,C=US"))));
        check(false, f("STRING_REGEXP_MATCH", s("^b"), s("abc")));
        check(false, f("X500_NAME_MATCH", v(DataType.TYPE.X500_NAME, "O=Other,C=US"), v(DataType.TYPE.X500_NAME, "CN=Joe,O=Example,C=US")));
    }

    /** A range whose high bound is before its low one crosses midnight. */
    @Test
    void range()
    {
        DataType.TYPE time = DataType.TYPE.TIME;
        // The arguments are value, low and high. 09:00 lies within 08:00–17:00, and 23:00 lies
        // within the range 22:00–06:00, which crosses midnight.
        check(true, f("AND", f("TIME_IN_RANGE", v(time, "09:00:00"), v(time, "08:00:00"), v(time, "17:00:00")),
                f("TIME_IN_RANGE", v(time, "23:00:00"), v(time, "22:00:00"), v(time, "06:00:00"))));
        // Noon is outside the range 22:00–06:00.
        check(false, f("TIME_IN_RANGE", v(time, "12:00:00"), v(time, "22:00:00"), v(time, "06:00:00")));
    }

    @Test
    void typeIsIn()
    {
        DataType.TYPE ip = DataType.TYPE.IP_ADDRESS;
        check(true, f("AND", f("INTEGER_IS_IN", i(3), bag(i(1), i(3))),
                f("IP_ADDRESS_IS_IN", v(ip, "192.0.2.1"), bag(v(ip, "192.0.2.2"), v(ip, "192.0.2.1")))));
        check(false, f("IP_ADDRESS_IS_IN", v(ip, "192.0.2.3"), bag(v(ip, "192.0.2.2"), v(ip, "192.0.2.1"))));
    }

    /**
     * validateParams rejects a bag of the wrong type and a bag where one value is expected: the
     * rule is indeterminate, so neither the condition nor its negation grants.
     */
    @Test
    void argumentsThatDoNotFitGrantNothing()
    {
        // An integer bag where a string bag is expected.
        ExpressionImpl integersForStrings = f("STRING_SUBSET", bag(i(1)), bag(s("a")));
        assertEquals(Result.ABSTAIN, decide(integersForStrings));
        assertEquals(Result.ABSTAIN, decide(f("NOT", integersForStrings)));
        // A bag where one integer is expected also leaves the rule indeterminate, even when
        // negated.
        assertEquals(Result.ABSTAIN, decide(f("NOT", f("INTEGER_GREATER_THAN", bag(i(1), i(2)), i(3)))));
    }
}
