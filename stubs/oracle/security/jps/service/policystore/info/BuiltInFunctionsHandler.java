// Stand-in for the policy platform's BuiltInFunctionsHandler (outside code that cannot be had here).
package oracle.security.jps.service.policystore.info;

import java.util.List;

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
        X500_NAME_EQUAL, RFC822_NAME_EQUAL, HEX_BINARY_EQUAL, BASE64_BINARY_EQUAL, IP_ADDRESS_EQUAL,
        DNS_NAME_EQUAL
    }

    /** Category NOT_EQUAL_COMPARISON_FUNCTION. */
    public enum NotEqualityFunctions
    {
        STRING_NOT_EQUAL, STRING_NOT_EQUAL_IGNORE_CASE, BOOLEAN_NOT_EQUAL, INTEGER_NOT_EQUAL,
        DOUBLE_NOT_EQUAL, DATE_NOT_EQUAL, TIME_NOT_EQUAL, DATE_TIME_NOT_EQUAL, DAY_TIME_DURATION_NOT_EQUAL,
        YEAR_MONTH_DURATION_NOT_EQUAL, ANY_URI_NOT_EQUAL, X500_NAME_NOT_EQUAL, RFC822_NAME_NOT_EQUAL,
        HEX_BINARY_NOT_EQUAL, BASE64_BINARY_NOT_EQUAL, IP_ADDRESS_NOT_EQUAL, DNS_NAME_NOT_EQUAL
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

    /** Category TYPE_IS_IN_EXISTENCE_FUNCTION. */
    public enum TypeIsInFunctions
    {
        STRING_IS_IN, BOOLEAN_IS_IN, INTEGER_IS_IN, DOUBLE_IS_IN, DATE_IS_IN, TIME_IS_IN, DATE_TIME_IS_IN,
        DAY_TIME_DURATION_IS_IN, YEAR_MONTH_DURATION_IS_IN, ANY_URI_IS_IN, X500_NAME_IS_IN,
        RFC822_NAME_IS_IN, HEX_BINARY_IS_IN, BASE64_BINARY_IS_IN, IP_ADDRESS_IS_IN, DNS_NAME_IS_IN
    }

    /** Category DATE_TIME_ARITHMETIC_FUNCTION. */
    public enum DateTimeArithmeticFunctions
    {
        DATE_TIME_ADD_DAYTIME_DURATION, DATE_TIME_ADD_YEARMONTH_DURATION, DATE_TIME_SUBTRACT_DAYTIME_DURATION,
        DATE_TIME_SUBTRACT_YEARMONTH_DURATION, DATE_ADD_YEARMONTH_DURATION, DATE_SUBTRACT_YEARMONTH_DURATION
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

    /** Category TYPE_BAG_FUNCTION. */
    public enum TypeBagFunctions
    {
        STRING_BAG, BOOLEAN_BAG, INTEGER_BAG, DOUBLE_BAG, DATE_BAG, TIME_BAG, DATE_TIME_BAG, ANY_URI_BAG,
        HEX_BINARY_BAG, BASE64_BINARY_BAG, DAY_TIME_DURATION_BAG, YEAR_MONTH_DURATION_BAG, X500_NAME_BAG,
        RFC822_NAME_BAG, IP_ADDRESS_BAG, DNS_NAME_BAG
    }

    /** Category RUNTIME_ID_RETRIEVER_FUNCTIONS. */
    public enum RuntimeIdentityContextRetriverFunctions
    {
        GET_STRING_IDENTITY_CONTEXT, GET_INTEGER_IDENTITY_CONTEXT, GET_BOOLEAN_IDENTITY_CONTEXT
    }

    /**
     * The value types of the function's fixed parameters, in order.
     */
    public static SupportedArgTypes[] getFunctionInputParameters(String functionName)
        throws InvalidArgumentException
    {
        throw new UnsupportedOperationException("unwritten");
    }

    /**
     * The function's variable arguments; null when it takes only its fixed parameters.
     */
    public static VarArgsInfo getFunctionVarArgsInfo(String functionName)
        throws InvalidArgumentException
    {
        throw new UnsupportedOperationException("unwritten");
    }

    /**
     * How each fixed parameter takes its value, in order.
     */
    public static List<FunctionEntry.ARG_TYPE> getFunctionParameterValueTypes(String functionName)
        throws InvalidArgumentException
    {
        throw new UnsupportedOperationException("unwritten");
    }

    public static RuleExpressionEntry.FunctionCategory getFunctionCategory(String functionName)
        throws InvalidArgumentException
    {
        throw new UnsupportedOperationException("unwritten");
    }

    /**
     * The DataType.TYPE of the same name.
     */
    public static DataType.TYPE getDataTypeOfArg(SupportedArgTypes argType)
    {
        throw new UnsupportedOperationException("unwritten");
    }

    /**
     * True when the name is the name of a built-in function.
     */
    public static boolean isBuiltInFunction(String functionName)
    {
        throw new UnsupportedOperationException("unwritten");
    }
}
