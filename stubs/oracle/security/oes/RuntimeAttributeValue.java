// Stand-in for the policy platform's RuntimeAttributeValue (outside code that cannot be had here).
package oracle.security.oes;

/**
 * One typed value of a RuntimeAttribute.
 */
public interface RuntimeAttributeValue
{
    /**
     * The value types; the same names as the policy store's DataType.TYPE.
     */
    enum DataType
    {
        BOOLEAN, INTEGER, STRING, TIME, DATE, DOUBLE, IP_ADDRESS, HEX_BINARY, BASE64_BINARY, RFC822_NAME,
        ANY_URI, DNS_NAME, X500_NAME, DATE_TIME, YEARMONTH_DURATION, DAYTIME_DURATION
    }

    DataType getDataType();

    /**
     * The value in its lexical (text) form.
     */
    String getStringRepresentation();
}
