// Stand-in for the policy platform's OpssDNSName (outside code that cannot be had here).
package oracle.security.jps.service.policystore.info;

import java.util.regex.Pattern;

/**
 * A DNS host name, optionally with a port range. Held in its lexical form.
 */
public class OpssDNSName extends DataType
{
    private static final String LABEL = "[A-Za-z0-9]([A-Za-z0-9-]*[A-Za-z0-9])?";
    private static final Pattern FORM = Pattern.compile("(?:\\*\\.)?" + LABEL + "(?:\\." + LABEL + ")*"
        + OpssIPAddress.PORTS);

    private String value;

    public OpssDNSName(String value)
    {
        this.value = value;
    }

    /**
     * Checks the form host[:portrange], where host may start with "*."; null gives null, another form raises IllegalArgumentException.
     */
    public static OpssDNSName valueOf(String value)
    {
        if (value == null)
        {
            return null;
        }
        match(FORM, value, "DNS name");
        return new OpssDNSName(value.trim());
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
