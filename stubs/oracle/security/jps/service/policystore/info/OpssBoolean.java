// Stand-in for the policy platform's OpssBoolean (outside code that cannot be had here).
package oracle.security.jps.service.policystore.info;

/**
 * A boolean value.
 */
public class OpssBoolean extends DataType
{
    private boolean value;

    public OpssBoolean(boolean value)
    {
        this.value = value;
    }

    public boolean booleanValue()
    {
        return value;
    }

    public static OpssBoolean getOpssBoolean(boolean value)
    {
        return new OpssBoolean(value);
    }

    /**
     * Parses "true" or "false".
     */
    public static OpssBoolean valueOf(String value)
    {
        throw new UnsupportedOperationException("unwritten");
    }

    public TYPE getType()
    {
        return TYPE.BOOLEAN;
    }

    public String toString()
    {
        return String.valueOf(value);
    }
}
