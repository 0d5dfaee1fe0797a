// Stand-in for the policy platform's OpssString (outside code that cannot be had here).
package oracle.security.jps.service.policystore.info;

/**
 * A string value.
 */
public class OpssString extends DataType
{
    private String value;

    public OpssString(String value)
    {
        this.value = value;
    }

    public String getValue()
    {
        return value;
    }

    /**
     * The string; null gives null.
     */
    public static OpssString valueOf(String value)
    {
        return value == null ? null : new OpssString(value);
    }

    public TYPE getType()
    {
        return TYPE.STRING;
    }

    public String toString()
    {
        return value;
    }
}
