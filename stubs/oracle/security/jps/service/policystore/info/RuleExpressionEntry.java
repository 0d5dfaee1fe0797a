// Stand-in for the policy platform's RuleExpressionEntry (outside code that cannot be had here).
package oracle.security.jps.service.policystore.info;

/**
 * A rule condition of the policy store.
 */
public interface RuleExpressionEntry
{
    /**
     * The categories of built-in functions; each built-in function belongs to exactly one.
     */
    enum FunctionCategory
    {
        EQUALITY_COMPARISON_FUNCTION,
        NOT_EQUAL_COMPARISON_FUNCTION,
        LESS_THAN_COMPARISON_FUNCTION,
        GREATER_THAN_COMPARISON_FUNCTION,
        LESS_THAN_EQUAL_COMPARISON_FUNCTION,
        GREATER_THAN_EQUAL_COMPARISON_FUNCTION,
        REGEXP_FUNCTION,
        TYPE_IS_IN_EXISTENCE_FUNCTION,
        ARITHMETIC_FUNCTION,
        DATE_TIME_ARITHMETIC_FUNCTION,
        STRING_CONVERSION_FUNCTION,
        NUMERIC_CONVERSION_FUNCTION,
        FROM_STRING_CONVERSION_FUNCTION,
        TO_STRING_CONVERSION_FUNCTION,
        STRING_FUNCTION,
        SPECIAL_MATCH_FUNCTIONS,
        TYPE_ONE_AND_ONLY_FUNCTION,
        TYPE_BAG_SIZE_FUNCTION,
        TYPE_BAG_FUNCTION,
        TYPE_INTERSECTION_FUNCTION,
        TYPE_AT_LEAST_ONE_MEMBER_FUNCTION,
        TYPE_UNION_FUNCTION,
        TYPE_SUBSET_FUNCTION,
        TYPE_SET_EQUALS_FUNCTION,
        HIGHER_ORDER_BAG_FUNCTIONS,
        LOGICAL_FUNCTION,
        RUNTIME_ID_ASSERTER_FUNCTION,
        RUNTIME_ID_RETRIEVER_FUNCTIONS,
        RANGE_IN_FUNCTIONS
    }
}
