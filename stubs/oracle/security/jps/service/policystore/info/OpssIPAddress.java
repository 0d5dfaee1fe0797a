// Stand-in for the policy platform's OpssIPAddress (outside code that cannot be had here).
package oracle.security.jps.service.policystore.info;

/**
 * An IP address, optionally with a mask and a port range. Held in its lexical form.
 */
public class OpssIPAddress extends DataType
{
    private String address;

    public OpssIPAddress(String address)
    {
        this.address = address;
    }

    /**
     * This address itself.
     */
    public OpssIPAddress getValue()
    {
        return this;
    }

    /**
     * Checks and parses the lexical form.
     */
    public static OpssIPAddress valueOf(String value)
    {
        throw new UnsupportedOperationException("unwritten");
    }

    public TYPE getType()
    {
        return TYPE.IP_ADDRESS;
    }

    public String toString()
    {
        return address;
    }
}
