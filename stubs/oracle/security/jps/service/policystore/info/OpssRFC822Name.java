// Stand-in for the policy platform's OpssRFC822Name (outside code that cannot be had here).
package oracle.security.jps.service.policystore.info;

/**
 * An e-mail address (RFC 822 name). Held in its lexical form.
 */
public class OpssRFC822Name extends DataType
{
    private String value;

    public OpssRFC822Name(String value)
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
    public static OpssRFC822Name valueOf(String value)
    {
        throw new UnsupportedOperationException("unwritten");
    }

    public TYPE getType()
    {
        return TYPE.RFC822_NAME;
    }

    public String toString()
    {
        return value;
    }
}
