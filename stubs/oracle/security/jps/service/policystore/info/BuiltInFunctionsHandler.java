// Stand-in for the policy platform's BuiltInFunctionsHandler (outside code that cannot be had here).
package oracle.security.jps.service.policystore.info;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.security.jps.service.policystore.info.common.InvalidArgumentException;

/**
 * The catalog of built-in functions. A built-in function is named by the name of its enum
 * constant below (e.g. "STRING_EQUAL"); the catalog gives its category, its fixed parameters'
 * value types, how each parameter takes its value (single, set or bag) and its variable
 * arguments, if any. The lookups by name throw InvalidArgumentException for a name that is not
 * a built-in function.
 */
public class BuiltInFunctionsHandler
{
    /**
     * The value types a parameter can have; the same names as DataType.TYPE.
     */
    public enum SupportedArgTypes
    {
        BOOLEAN, INTEGER, STRING, TIME, DATE, DOUBLE, IP_ADDRESS, HEX_BINARY, BASE64_BINARY, RFC822_NAME,
        ANY_URI, DNS_NAME, X500_NAME, DATE_TIME, YEARMONTH_DURATION, DAYTIME_DURATION
    }

    /** Category EQUALITY_COMPARISON_FUNCTION. */
    public enum EqualityFunctions
    {
        STRING_EQUAL, STRING_EQUAL_IGNORE_CASE, BOOLEAN_EQUAL, INTEGER_EQUAL, DOUBLE_EQUAL, DATE_EQUAL,
        TIME_EQUAL, DATE_TIME_EQUAL, DAY_TIME_DURATION_EQUAL, YEAR_MONTH_DURATION_EQUAL, ANY_URI_EQUAL,
        X500_NAME_EQUAL, RFC822_NAME_EQUAL, HEX_BINARY_EQUAL, BASE64_BINARY_EQUAL
    }

    /** Category NOT_EQUAL_COMPARISON_FUNCTION: the negations of the equality functions. */
    public enum NotEqualityFunctions
    {
        STRING_NOT_EQUAL, STRING_NOT_EQUAL_IGNORE_CASE, BOOLEAN_NOT_EQUAL, INTEGER_NOT_EQUAL,
        DOUBLE_NOT_EQUAL, DATE_NOT_EQUAL, TIME_NOT_EQUAL, DATE_TIME_NOT_EQUAL, DAY_TIME_DURATION_NOT_EQUAL,
        YEAR_MONTH_DURATION_NOT_EQUAL, ANY_URI_NOT_EQUAL, X500_NAME_NOT_EQUAL, RFC822_NAME_NOT_EQUAL,
        HEX_BINARY_NOT_EQUAL, BASE64_BINARY_NOT_EQUAL
    }

    /** Category LESS_THAN_COMPARISON_FUNCTION. */
    public enum LessThanFunctions
    {
        INTEGER_LESS_THAN, DOUBLE_LESS_THAN, STRING_LESS_THAN, TIME_LESS_THAN, DATE_LESS_THAN,
        DATE_TIME_LESS_THAN
    }

    /** Category LESS_THAN_EQUAL_COMPARISON_FUNCTION. */
    public enum LessThanEqualFunctions
    {
        INTEGER_LESS_THAN_OR_EQUAL, DOUBLE_LESS_THAN_OR_EQUAL, STRING_LESS_THAN_OR_EQUAL,
        TIME_LESS_THAN_OR_EQUAL, DATE_LESS_THAN_OR_EQUAL, DATE_TIME_LESS_THAN_OR_EQUAL
    }

    /** Category GREATER_THAN_COMPARISON_FUNCTION. */
    public enum GreaterThanFunctions
    {
        INTEGER_GREATER_THAN, DOUBLE_GREATER_THAN, STRING_GREATER_THAN, TIME_GREATER_THAN, DATE_GREATER_THAN,
        DATE_TIME_GREATER_THAN
    }

    /** Category GREATER_THAN_EQUAL_COMPARISON_FUNCTION. */
    public enum GreaterThanEqualFunctions
    {
        INTEGER_GREATER_THAN_OR_EQUAL, DOUBLE_GREATER_THAN_OR_EQUAL, STRING_GREATER_THAN_OR_EQUAL,
        TIME_GREATER_THAN_OR_EQUAL, DATE_GREATER_THAN_OR_EQUAL, DATE_TIME_GREATER_THAN_OR_EQUAL
    }

    /** Category REGEXP_FUNCTION: (pattern string, value) to boolean. */
    public enum RegExpFunctions
    {
        STRING_REGEXP_MATCH, ANY_URI_REGEXP_MATCH, IP_ADDRESS_REGEXP_MATCH, DNS_NAME_REGEXP_MATCH,
        RFC822_NAME_REGEXP_MATCH, X500_NAME_REGEXP_MATCH
    }

    /** Category TYPE_IS_IN_EXISTENCE_FUNCTION: (value, bag) to boolean. */
    public enum TypeIsInFunctions
    {
        STRING_IS_IN, BOOLEAN_IS_IN, INTEGER_IS_IN, DOUBLE_IS_IN, TIME_IS_IN, DATE_IS_IN, DATE_TIME_IS_IN,
        ANY_URI_IS_IN, HEX_BINARY_IS_IN, BASE64_BINARY_IS_IN, DAY_TIME_DURATION_IS_IN,
        YEAR_MONTH_DURATION_IS_IN, X500_NAME_IS_IN, RFC822_NAME_IS_IN, IP_ADDRESS_IS_IN, DNS_NAME_IS_IN
    }

    /** Category ARITHMETIC_FUNCTION. ADD and MULTIPLY take two or more arguments. */
    public enum ArithmeticFunctions
    {
        INTEGER_ADD, DOUBLE_ADD, INTEGER_SUBTRACT, DOUBLE_SUBTRACT, INTEGER_MULTIPLY, DOUBLE_MULTIPLY,
        INTEGER_DIVIDE, DOUBLE_DIVIDE, INTEGER_MOD, INTEGER_ABS, DOUBLE_ABS, ROUND, FLOOR
    }

    /** Category DATE_TIME_ARITHMETIC_FUNCTION. */
    public enum DateTimeArithmeticFunctions
    {
        DATE_TIME_ADD_DAYTIME_DURATION, DATE_TIME_ADD_YEARMONTH_DURATION, DATE_TIME_SUBTRACT_DAYTIME_DURATION,
        DATE_TIME_SUBTRACT_YEARMONTH_DURATION, DATE_ADD_YEARMONTH_DURATION, DATE_SUBTRACT_YEARMONTH_DURATION
    }

    /** Category STRING_CONVERSION_FUNCTION. */
    public enum StringConversionFunctions
    {
        STRING_NORMALIZE_SPACE, STRING_NORMALIZE_TO_LOWER_CASE
    }

    /** Category NUMERIC_CONVERSION_FUNCTION. */
    public enum NumericConversionFunctions
    {
        DOUBLE_TO_INTEGER, INTEGER_TO_DOUBLE
    }

    /**
     * Category FROM_STRING_CONVERSION_FUNCTION. RF822_NAME_FROM_STRING is a second name of
     * RFC822_NAME_FROM_STRING.
     */
    public enum FromStringConversionFunctions
    {
        BOOLEAN_FROM_STRING, INTEGER_FROM_STRING, DOUBLE_FROM_STRING, TIME_FROM_STRING, DATE_FROM_STRING,
        DATE_TIME_FROM_STRING, ANY_URI_FROM_STRING, DAY_TIME_DURATION_FROM_STRING,
        YEAR_MONTH_DURATION_FROM_STRING, X500_NAME_FROM_STRING, RFC822_NAME_FROM_STRING,
        RF822_NAME_FROM_STRING, IP_ADDRESS_FROM_STRING, DNS_NAME_FROM_STRING
    }

    /** Category TO_STRING_CONVERSION_FUNCTION. */
    public enum ToStringConversionFunctions
    {
        STRING_FROM_BOOLEAN, STRING_FROM_INTEGER, STRING_FROM_DOUBLE, STRING_FROM_TIME, STRING_FROM_DATE,
        STRING_FROM_DATE_TIME, STRING_FROM_ANY_URI, STRING_FROM_DAY_TIME_DURATION,
        STRING_FROM_YEAR_MONTH_DURATION, STRING_FROM_X500_NAME, STRING_FROM_RFC822_NAME,
        STRING_FROM_IP_ADDRESS, STRING_FROM_DNS_NAME
    }

    /** Category STRING_FUNCTION. STRING_CONCATENATE takes two or more strings. */
    public enum StringFunctions
    {
        STRING_CONCATENATE, STRING_STARTS_WITH, ANY_URI_STARTS_WITH, STRING_ENDS_WITH, ANY_URI_ENDS_WITH,
        STRING_CONTAINS, ANY_URI_CONTAINS, STRING_SUBSTRING, ANY_URI_SUBSTRING
    }

    /** Category SPECIAL_MATCH_FUNCTIONS. */
    public enum SpecialMatchFunctions
    {
        X500_NAME_MATCH, RFC822_NAME_MATCH
    }

    /** Category TYPE_ONE_AND_ONLY_FUNCTION: (bag) to its single value. */
    public enum TypeOneAndOnlyFunctions
    {
        STRING_ONE_AND_ONLY, BOOLEAN_ONE_AND_ONLY, INTEGER_ONE_AND_ONLY, DOUBLE_ONE_AND_ONLY,
        TIME_ONE_AND_ONLY, DATE_ONE_AND_ONLY, DATE_TIME_ONE_AND_ONLY, ANY_URI_ONE_AND_ONLY,
        HEX_BINARY_ONE_AND_ONLY, BASE64_BINARY_ONE_AND_ONLY, DAY_TIME_DURATION_ONE_AND_ONLY,
        YEAR_MONTH_DURATION_ONE_AND_ONLY, X500_NAME_ONE_AND_ONLY, RFC822_NAME_ONE_AND_ONLY,
        IP_ADDRESS_ONE_AND_ONLY, DNS_NAME_ONE_AND_ONLY
    }

    /** Category TYPE_BAG_SIZE_FUNCTION: (bag) to integer. */
    public enum TypeBagSizeFunctions
    {
        STRING_BAG_SIZE, BOOLEAN_BAG_SIZE, INTEGER_BAG_SIZE, DOUBLE_BAG_SIZE, TIME_BAG_SIZE, DATE_BAG_SIZE,
        DATE_TIME_BAG_SIZE, ANY_URI_BAG_SIZE, HEX_BINARY_BAG_SIZE, BASE64_BINARY_BAG_SIZE,
        DAY_TIME_DURATION_BAG_SIZE, YEAR_MONTH_DURATION_BAG_SIZE, X500_NAME_BAG_SIZE, RFC822_NAME_BAG_SIZE,
        IP_ADDRESS_BAG_SIZE, DNS_NAME_BAG_SIZE
    }

    /** Category TYPE_BAG_FUNCTION: any number of values to a bag. */
    public enum TypeBagFunctions
    {
        STRING_BAG, BOOLEAN_BAG, INTEGER_BAG, DOUBLE_BAG, TIME_BAG, DATE_BAG, DATE_TIME_BAG, ANY_URI_BAG,
        HEX_BINARY_BAG, BASE64_BINARY_BAG, DAY_TIME_DURATION_BAG, YEAR_MONTH_DURATION_BAG, X500_NAME_BAG,
        RFC822_NAME_BAG, IP_ADDRESS_BAG, DNS_NAME_BAG
    }

    /** Category TYPE_AT_LEAST_ONE_MEMBER_FUNCTION: (bag, bag) to boolean. */
    public enum TypeAtLeastOneMemberFunctions
    {
        STRING_AT_LEAST_ONE_MEMBER_OF, BOOLEAN_AT_LEAST_ONE_MEMBER_OF, INTEGER_AT_LEAST_ONE_MEMBER_OF,
        DOUBLE_AT_LEAST_ONE_MEMBER_OF, TIME_AT_LEAST_ONE_MEMBER_OF, DATE_AT_LEAST_ONE_MEMBER_OF,
        DATE_TIME_AT_LEAST_ONE_MEMBER_OF, ANY_URI_AT_LEAST_ONE_MEMBER_OF, HEX_BINARY_AT_LEAST_ONE_MEMBER_OF,
        BASE64_BINARY_AT_LEAST_ONE_MEMBER_OF, DAY_TIME_DURATION_AT_LEAST_ONE_MEMBER_OF,
        YEAR_MONTH_DURATION_AT_LEAST_ONE_MEMBER_OF, X500_NAME_AT_LEAST_ONE_MEMBER_OF,
        RFC822_NAME_AT_LEAST_ONE_MEMBER_OF, IP_ADDRESS_AT_LEAST_ONE_MEMBER_OF,
        DNS_NAME_AT_LEAST_ONE_MEMBER_OF
    }

    /** Category TYPE_UNION_FUNCTION: two or more bags to a bag. */
    public enum TypeUnionFunctions
    {
        STRING_UNION, BOOLEAN_UNION, INTEGER_UNION, DOUBLE_UNION, TIME_UNION, DATE_UNION, DATE_TIME_UNION,
        ANY_URI_UNION, HEX_BINARY_UNION, BASE64_BINARY_UNION, DAY_TIME_DURATION_UNION,
        YEAR_MONTH_DURATION_UNION, X500_NAME_UNION, RFC822_NAME_UNION, IP_ADDRESS_UNION, DNS_NAME_UNION
    }

    /** Category TYPE_SUBSET_FUNCTION: (bag, bag) to boolean. */
    public enum TypeSubsetFunctions
    {
        STRING_SUBSET, BOOLEAN_SUBSET, INTEGER_SUBSET, DOUBLE_SUBSET, TIME_SUBSET, DATE_SUBSET,
        DATE_TIME_SUBSET, ANY_URI_SUBSET, HEX_BINARY_SUBSET, BASE64_BINARY_SUBSET, DAY_TIME_DURATION_SUBSET,
        YEAR_MONTH_DURATION_SUBSET, X500_NAME_SUBSET, RFC822_NAME_SUBSET, IP_ADDRESS_SUBSET, DNS_NAME_SUBSET
    }

    /** Category TYPE_SET_EQUALS_FUNCTION: (bag, bag) to boolean. */
    public enum TypeSetEqualsFunctions
    {
        STRING_SET_EQUALS, BOOLEAN_SET_EQUALS, INTEGER_SET_EQUALS, DOUBLE_SET_EQUALS, TIME_SET_EQUALS,
        DATE_SET_EQUALS, DATE_TIME_SET_EQUALS, ANY_URI_SET_EQUALS, HEX_BINARY_SET_EQUALS,
        BASE64_BINARY_SET_EQUALS, DAY_TIME_DURATION_SET_EQUALS, YEAR_MONTH_DURATION_SET_EQUALS,
        X500_NAME_SET_EQUALS, RFC822_NAME_SET_EQUALS, IP_ADDRESS_SET_EQUALS, DNS_NAME_SET_EQUALS
    }

    /** Category HIGHER_ORDER_BAG_FUNCTIONS: a function name, then the values and bags it is applied to. */
    public enum HigherOrderBagFunctions
    {
        ANY_OF, ALL_OF, ANY_OF_ANY, ALL_OF_ANY, ANY_OF_ALL, ALL_OF_ALL, MAP
    }

    /** Category LOGICAL_FUNCTION. AND and OR take any number of booleans, N_OF an integer and then booleans. */
    public enum LogicalFunctions
    {
        AND, OR, NOT, N_OF
    }

    /** Category RANGE_IN_FUNCTIONS: (time, lower bound, upper bound) to boolean. */
    public enum RangeInFunctions
    {
        TIME_IN_RANGE
    }

    /** Category RUNTIME_ID_RETRIEVER_FUNCTIONS. */
    public enum RuntimeIdentityContextRetriverFunctions
    {
        GET_STRING_IDENTITY_CONTEXT, GET_INTEGER_IDENTITY_CONTEXT, GET_BOOLEAN_IDENTITY_CONTEXT
    }

    /**
     * One function's category and signature.
     */
    private static final class Signature
    {
        RuleExpressionEntry.FunctionCategory category;
        SupportedArgTypes[] params;
        List<FunctionEntry.ARG_TYPE> valueTypes = new ArrayList<FunctionEntry.ARG_TYPE>();
        VarArgsInfo varArgs;
    }

    private static final Map<String, Signature> CATALOG = new HashMap<String, Signature>();

    static
    {
        family(EqualityFunctions.values(), RuleExpressionEntry.FunctionCategory.EQUALITY_COMPARISON_FUNCTION, "type,type");
        family(NotEqualityFunctions.values(), RuleExpressionEntry.FunctionCategory.NOT_EQUAL_COMPARISON_FUNCTION,
            "type,type");
        family(LessThanFunctions.values(), RuleExpressionEntry.FunctionCategory.LESS_THAN_COMPARISON_FUNCTION,
            "type,type");
        family(LessThanEqualFunctions.values(),
            RuleExpressionEntry.FunctionCategory.LESS_THAN_EQUAL_COMPARISON_FUNCTION, "type,type");
        family(GreaterThanFunctions.values(), RuleExpressionEntry.FunctionCategory.GREATER_THAN_COMPARISON_FUNCTION,
            "type,type");
        family(GreaterThanEqualFunctions.values(),
            RuleExpressionEntry.FunctionCategory.GREATER_THAN_EQUAL_COMPARISON_FUNCTION, "type,type");
        family(RegExpFunctions.values(), RuleExpressionEntry.FunctionCategory.REGEXP_FUNCTION, "STRING,type");
        family(TypeIsInFunctions.values(), RuleExpressionEntry.FunctionCategory.TYPE_IS_IN_EXISTENCE_FUNCTION,
            "type,type[]");
        RuleExpressionEntry.FunctionCategory arithmetic = RuleExpressionEntry.FunctionCategory.ARITHMETIC_FUNCTION;
        family(new ArithmeticFunctions[] {ArithmeticFunctions.INTEGER_ADD, ArithmeticFunctions.DOUBLE_ADD,
            ArithmeticFunctions.INTEGER_MULTIPLY, ArithmeticFunctions.DOUBLE_MULTIPLY}, arithmetic, "type,type,type...");
        family(new ArithmeticFunctions[] {ArithmeticFunctions.INTEGER_SUBTRACT, ArithmeticFunctions.DOUBLE_SUBTRACT,
            ArithmeticFunctions.INTEGER_DIVIDE, ArithmeticFunctions.DOUBLE_DIVIDE, ArithmeticFunctions.INTEGER_MOD},
            arithmetic, "type,type");
        family(new ArithmeticFunctions[] {ArithmeticFunctions.INTEGER_ABS, ArithmeticFunctions.DOUBLE_ABS},
            arithmetic, "type");
        family(new ArithmeticFunctions[] {ArithmeticFunctions.ROUND, ArithmeticFunctions.FLOOR}, arithmetic, "DOUBLE");
        RuleExpressionEntry.FunctionCategory dateTime = RuleExpressionEntry.FunctionCategory.DATE_TIME_ARITHMETIC_FUNCTION;
        family(new DateTimeArithmeticFunctions[] {DateTimeArithmeticFunctions.DATE_TIME_ADD_DAYTIME_DURATION,
            DateTimeArithmeticFunctions.DATE_TIME_SUBTRACT_DAYTIME_DURATION}, dateTime, "type,DAYTIME_DURATION");
        family(new DateTimeArithmeticFunctions[] {DateTimeArithmeticFunctions.DATE_TIME_ADD_YEARMONTH_DURATION,
            DateTimeArithmeticFunctions.DATE_TIME_SUBTRACT_YEARMONTH_DURATION,
            DateTimeArithmeticFunctions.DATE_ADD_YEARMONTH_DURATION,
            DateTimeArithmeticFunctions.DATE_SUBTRACT_YEARMONTH_DURATION}, dateTime, "type,YEARMONTH_DURATION");
        family(StringConversionFunctions.values(), RuleExpressionEntry.FunctionCategory.STRING_CONVERSION_FUNCTION,
            "type");
        family(NumericConversionFunctions.values(), RuleExpressionEntry.FunctionCategory.NUMERIC_CONVERSION_FUNCTION,
            "type");
        family(FromStringConversionFunctions.values(),
            RuleExpressionEntry.FunctionCategory.FROM_STRING_CONVERSION_FUNCTION, "STRING");
        family(ToStringConversionFunctions.values(), RuleExpressionEntry.FunctionCategory.TO_STRING_CONVERSION_FUNCTION,
            "type");
        RuleExpressionEntry.FunctionCategory string = RuleExpressionEntry.FunctionCategory.STRING_FUNCTION;
        family(new StringFunctions[] {StringFunctions.STRING_CONCATENATE}, string, "STRING,STRING,STRING...");
        family(new StringFunctions[] {StringFunctions.STRING_STARTS_WITH, StringFunctions.ANY_URI_STARTS_WITH,
            StringFunctions.STRING_ENDS_WITH, StringFunctions.ANY_URI_ENDS_WITH, StringFunctions.STRING_CONTAINS,
            StringFunctions.ANY_URI_CONTAINS}, string, "STRING,type");
        family(new StringFunctions[] {StringFunctions.STRING_SUBSTRING, StringFunctions.ANY_URI_SUBSTRING}, string,
            "type,INTEGER,INTEGER");
        RuleExpressionEntry.FunctionCategory special = RuleExpressionEntry.FunctionCategory.SPECIAL_MATCH_FUNCTIONS;
        family(new SpecialMatchFunctions[] {SpecialMatchFunctions.X500_NAME_MATCH}, special, "type,type");
        family(new SpecialMatchFunctions[] {SpecialMatchFunctions.RFC822_NAME_MATCH}, special, "STRING,type");
        family(TypeOneAndOnlyFunctions.values(), RuleExpressionEntry.FunctionCategory.TYPE_ONE_AND_ONLY_FUNCTION,
            "type[]");
        family(TypeBagSizeFunctions.values(), RuleExpressionEntry.FunctionCategory.TYPE_BAG_SIZE_FUNCTION, "type[]");
        family(TypeBagFunctions.values(), RuleExpressionEntry.FunctionCategory.TYPE_BAG_FUNCTION, "type...");
        for (SupportedArgTypes type : SupportedArgTypes.values())
        {
            String name = type.name().replace("DAYTIME", "DAY_TIME").replace("YEARMONTH", "YEAR_MONTH");
            define(name + "_INTERSECTION", RuleExpressionEntry.FunctionCategory.TYPE_INTERSECTION_FUNCTION,
                "type[],type[]");
        }
        family(TypeAtLeastOneMemberFunctions.values(),
            RuleExpressionEntry.FunctionCategory.TYPE_AT_LEAST_ONE_MEMBER_FUNCTION, "type[],type[]");
        family(TypeUnionFunctions.values(), RuleExpressionEntry.FunctionCategory.TYPE_UNION_FUNCTION,
            "type[],type[],type[]...");
        family(TypeSubsetFunctions.values(), RuleExpressionEntry.FunctionCategory.TYPE_SUBSET_FUNCTION,
            "type[],type[]");
        family(TypeSetEqualsFunctions.values(), RuleExpressionEntry.FunctionCategory.TYPE_SET_EQUALS_FUNCTION,
            "type[],type[]");
        RuleExpressionEntry.FunctionCategory higher = RuleExpressionEntry.FunctionCategory.HIGHER_ORDER_BAG_FUNCTIONS;
        family(new HigherOrderBagFunctions[] {HigherOrderBagFunctions.ANY_OF, HigherOrderBagFunctions.ALL_OF,
            HigherOrderBagFunctions.ANY_OF_ANY, HigherOrderBagFunctions.MAP}, higher, "STRING,ANY...");
        family(new HigherOrderBagFunctions[] {HigherOrderBagFunctions.ALL_OF_ANY, HigherOrderBagFunctions.ANY_OF_ALL,
            HigherOrderBagFunctions.ALL_OF_ALL}, higher, "STRING,ANY...3");
        RuleExpressionEntry.FunctionCategory logical = RuleExpressionEntry.FunctionCategory.LOGICAL_FUNCTION;
        family(new LogicalFunctions[] {LogicalFunctions.AND, LogicalFunctions.OR}, logical, "BOOLEAN...");
        family(new LogicalFunctions[] {LogicalFunctions.NOT}, logical, "BOOLEAN");
        family(new LogicalFunctions[] {LogicalFunctions.N_OF}, logical, "INTEGER,BOOLEAN...");
        family(RuntimeIdentityContextRetriverFunctions.values(),
            RuleExpressionEntry.FunctionCategory.RUNTIME_ID_RETRIEVER_FUNCTIONS, "STRING");
        family(RangeInFunctions.values(), RuleExpressionEntry.FunctionCategory.RANGE_IN_FUNCTIONS, "type,type,type");
    }

    private static void family(Enum<?>[] functions, RuleExpressionEntry.FunctionCategory category, String signature)
    {
        for (Enum<?> function : functions)
        {
            define(function.name(), category, signature);
        }
    }

    /**
     * Enters a function. The signature lists the parameters, comma-separated: a value type name,
     * "type" for the type the function's name starts with (after STRING_FROM_ for the to-string
     * functions), "[]" after it for a bag, and "..." after the last one for further arguments of
     * that kind, optionally with the largest argument count. "ANY" stands for any value type.
     */
    private static void define(String name, RuleExpressionEntry.FunctionCategory category, String signature)
    {
        Signature sig = new Signature();
        sig.category = category;
        List<SupportedArgTypes> params = new ArrayList<SupportedArgTypes>();
        for (String arg : signature.split(","))
        {
            int dots = arg.indexOf("...");
            String type = (dots < 0 ? arg : arg.substring(0, dots)).replace("[]", "");
            type = type.equals("type") ? typeOf(name) : type;
            FunctionEntry.ARG_TYPE valueType = arg.contains("[]") ? FunctionEntry.ARG_TYPE.BAG : FunctionEntry.ARG_TYPE.SINGLE;
            if (dots < 0)
            {
                params.add(SupportedArgTypes.valueOf(type));
                sig.valueTypes.add(valueType);
            }
            else
            {
                int max = arg.length() > dots + 3 ? Integer.parseInt(arg.substring(dots + 3)) : Integer.MAX_VALUE;
                sig.varArgs = new VarArgsInfo(max, type.equals("ANY") ? DataType.class
                    : DataType.classOf(DataType.TYPE.valueOf(type)));
                if (sig.valueTypes.isEmpty())
                {
                    sig.valueTypes.add(valueType);
                }
            }
        }
        sig.params = params.toArray(new SupportedArgTypes[params.size()]);
        CATALOG.put(name, sig);
    }

    /**
     * The value type a function's name starts with, e.g. DATE_TIME for DATE_TIME_LESS_THAN.
     */
    private static String typeOf(String name)
    {
        String n = name.startsWith("STRING_FROM_") ? name.substring(12) : name;
        n = n.replace("DAY_TIME_DURATION", "DAYTIME_DURATION").replace("YEAR_MONTH_DURATION", "YEARMONTH_DURATION");
        String found = null;
        for (SupportedArgTypes type : SupportedArgTypes.values())
        {
            if ((n + "_").startsWith(type.name() + "_") && (found == null || type.name().length() > found.length()))
            {
                found = type.name();
            }
        }
        return found;
    }

    private static Signature lookup(String functionName)
        throws InvalidArgumentException
    {
        Signature sig = functionName == null ? null : CATALOG.get(functionName);
        if (sig == null)
        {
            throw new InvalidArgumentException("Not a built-in function: " + functionName);
        }
        return sig;
    }

    /**
     * The value types of the function's fixed parameters, in order.
     */
    public static SupportedArgTypes[] getFunctionInputParameters(String functionName)
        throws InvalidArgumentException
    {
        return lookup(functionName).params;
    }

    /**
     * The function's variable arguments; null when it takes only its fixed parameters.
     */
    public static VarArgsInfo getFunctionVarArgsInfo(String functionName)
        throws InvalidArgumentException
    {
        return lookup(functionName).varArgs;
    }

    /**
     * How each fixed parameter takes its value, in order; for a function with no fixed
     * parameters, how its variable arguments do.
     */
    public static List<FunctionEntry.ARG_TYPE> getFunctionParameterValueTypes(String functionName)
        throws InvalidArgumentException
    {
        return lookup(functionName).valueTypes;
    }

    public static RuleExpressionEntry.FunctionCategory getFunctionCategory(String functionName)
        throws InvalidArgumentException
    {
        return lookup(functionName).category;
    }

    /**
     * The DataType.TYPE of the same name.
     */
    public static DataType.TYPE getDataTypeOfArg(SupportedArgTypes argType)
    {
        return DataType.TYPE.valueOf(argType.name());
    }

    /**
     * True when the name is the name of a built-in function.
     */
    public static boolean isBuiltInFunction(String functionName)
    {
        return functionName != null && CATALOG.containsKey(functionName);
    }
}
