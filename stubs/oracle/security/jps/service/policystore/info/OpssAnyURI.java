// Stand-in for the policy platform's OpssAnyURI (outside code that cannot be had here).
package oracle.security.jps.service.policystore.info;

/**
 * A URI value. Held in its lexical form.
 */
public class OpssAnyURI extends DataType
{
    private String value;

    public OpssAnyURI(String value)
    {
        this.value = value;
    }

    public String getValue()
    {
        return value;
    }

    /**
     * Checks and parses the lexical form.
     */
    public static OpssAnyURI valueOf(String value)
    {
        throw new UnsupportedOperationException("unwritten");
    }

    public TYPE getType()
    {
        return TYPE.ANY_URI;
    }

    public String toString()
    {
        return value;
    }
}
