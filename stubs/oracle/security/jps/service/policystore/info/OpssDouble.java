// Stand-in for the policy platform's OpssDouble (outside code that cannot be had here).
package oracle.security.jps.service.policystore.info;

/**
 * A double value.
 */
public class OpssDouble extends DataType
{
    private double value;

    public OpssDouble(double value)
    {
        this.value = value;
    }

    public double doubleValue()
    {
        return value;
    }

    /**
     * Parses a double in its lexical form.
     */
    public static OpssDouble valueOf(String value)
    {
        throw new UnsupportedOperationException("unwritten");
    }

    /**
     * Negative, zero or positive as a is less than, equal to or greater than b.
     */
    public static int compare(OpssDouble a, OpssDouble b)
    {
        throw new UnsupportedOperationException("unwritten");
    }

    public TYPE getType()
    {
        return TYPE.DOUBLE;
    }

    public String toString()
    {
        throw new UnsupportedOperationException("unwritten");
    }
}
