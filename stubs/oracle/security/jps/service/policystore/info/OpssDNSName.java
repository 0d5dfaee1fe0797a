// Stand-in for the policy platform's OpssDNSName (outside code that cannot be had here).
package oracle.security.jps.service.policystore.info;

/**
 * A DNS host name, optionally with a port range. Held in its lexical form.
 */
public class OpssDNSName extends DataType
{
    private String value;

    public OpssDNSName(String value)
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
    public static OpssDNSName valueOf(String value)
    {
        throw new UnsupportedOperationException("unwritten");
    }

    public TYPE getType()
    {
        return TYPE.DNS_NAME;
    }

    public String toString()
    {
        return value;
    }
}
