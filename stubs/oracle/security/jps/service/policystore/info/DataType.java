// Stand-in for the policy platform's DataType (outside code that cannot be had here).
package oracle.security.jps.service.policystore.info;

/**
 * A literal value of one of the policy store's value types. Values are compared by value, and
 * toString() gives the lexical (text) form.
 */
public abstract class DataType implements ExpressionComponent
{
    /**
     * The value types.
     */
    public enum TYPE
    {
        BOOLEAN, INTEGER, STRING, TIME, DATE, DOUBLE, IP_ADDRESS, HEX_BINARY, BASE64_BINARY, RFC822_NAME,
        ANY_URI, DNS_NAME, X500_NAME, DATE_TIME, YEARMONTH_DURATION, DAYTIME_DURATION
    }

    public abstract TYPE getType();

    public abstract String toString();

    public ExpressionComponent.Type getComponentType()
    {
        return ExpressionComponent.Type.LITERAL_VALUE;
    }

    /**
     * True for a value of the same type that holds the same value.
     */
    public boolean equals(Object other)
    {
        throw new UnsupportedOperationException("unwritten");
    }

    public int hashCode()
    {
        throw new UnsupportedOperationException("unwritten");
    }

    /**
     * The type whose value class (one of the Opss* classes) has the given canonical name.
     */
    public static TYPE getTypeFromClass(String canonicalName)
    {
        throw new UnsupportedOperationException("unwritten");
    }

    /**
     * Parses the text as a value of the given type.
     */
    public static DataType getDataTypeObjectFromString(TYPE type, String value)
    {
        throw new UnsupportedOperationException("unwritten");
    }
}
