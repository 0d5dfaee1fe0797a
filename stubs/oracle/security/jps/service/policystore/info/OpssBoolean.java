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
     * Parses "true" or "false" (or "1" or "0"); null gives null.
     */
    public static OpssBoolean valueOf(String value)
    {
        if (value == null)
        {
            return null;
        }
        String v = value.trim();
        if (v.equals("true") || v.equals("1"))
        {
            return new OpssBoolean(true);
        }
        if (v.equals("false") || v.equals("0"))
        {
            return new OpssBoolean(false);
        }
        throw new IllegalArgumentException("Not a valid boolean: " + value);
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
