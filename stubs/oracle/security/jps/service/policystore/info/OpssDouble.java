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
     * Parses a double in its lexical form (INF, -INF and NaN included); null gives null.
     */
    public static OpssDouble valueOf(String value)
    {
        if (value == null)
        {
            return null;
        }
        String v = value.trim();
        if (!v.matches("[+-]?INF|NaN|[+-]?(\\d+\\.?\\d*|\\.\\d+)([eE][+-]?\\d+)?"))
        {
            throw new NumberFormatException("Not a valid double: " + value);
        }
        return new OpssDouble(v.endsWith("INF") ? (v.startsWith("-") ? Double.NEGATIVE_INFINITY
            : Double.POSITIVE_INFINITY) : Double.parseDouble(v));
    }

    /**
     * Negative, zero or positive as a is less than, equal to or greater than b.
     */
    public static int compare(OpssDouble a, OpssDouble b)
    {
        return Double.compare(a.value, b.value);
    }

    Object key()
    {
        return value;
    }

    public TYPE getType()
    {
        return TYPE.DOUBLE;
    }

    public String toString()
    {
        return Double.isInfinite(value) ? (value < 0 ? "-INF" : "INF") : String.valueOf(value);
    }
}
