// Stand-in for the policy platform's OpssX500Name (outside code that cannot be had here).
package oracle.security.jps.service.policystore.info;

/**
 * An X.500 distinguished name. Held in its lexical form.
 */
public class OpssX500Name extends DataType
{
    private String value;

    public OpssX500Name(String value)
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
    public static OpssX500Name valueOf(String value)
    {
        throw new UnsupportedOperationException("unwritten");
    }

    public TYPE getType()
    {
        return TYPE.X500_NAME;
    }

    public String toString()
    {
        return value;
    }
}
