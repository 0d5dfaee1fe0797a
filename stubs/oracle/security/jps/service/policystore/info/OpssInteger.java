// Stand-in for the policy platform's OpssInteger (outside code that cannot be had here).
package oracle.security.jps.service.policystore.info;

/**
 * An integer value.
 */
public class OpssInteger extends DataType
{
    private int value;

    public OpssInteger(int value)
    {
        this.value = value;
    }

    public int intValue()
    {
        return value;
    }

    /**
     * Parses a decimal integer; null gives null, other text raises NumberFormatException.
     */
    public static OpssInteger valueOf(String value)
    {
        return value == null ? null : new OpssInteger(Integer.parseInt(value.trim()));
    }

    /**
     * Negative, zero or positive as a is less than, equal to or greater than b.
     */
    public static int compare(OpssInteger a, OpssInteger b)
    {
        return Integer.compare(a.value, b.value);
    }

    public TYPE getType()
    {
        return TYPE.INTEGER;
    }

    public String toString()
    {
        return String.valueOf(value);
    }
}
