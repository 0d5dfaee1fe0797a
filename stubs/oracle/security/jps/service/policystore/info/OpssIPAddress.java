// Stand-in for the policy platform's OpssIPAddress (outside code that cannot be had here).
package oracle.security.jps.service.policystore.info;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * An IP address, optionally with a mask and a port range. Held in its lexical form.
 */
public class OpssIPAddress extends DataType
{
    /** An optional port range: :n, :n-, :-n or :n-m. */
    static final String PORTS = "(?::(?:\\d+|\\d+-\\d*|-\\d+))?";
    private static final String V4 = "(\\d{1,3})\\.(\\d{1,3})\\.(\\d{1,3})\\.(\\d{1,3})";
    private static final String V6 = "\\[[0-9A-Fa-f:.]*:[0-9A-Fa-f:.]*\\]";
    private static final Pattern FORM = Pattern.compile("(?:" + V4 + "(?:/" + V4 + ")?|" + V6 + "(?:/" + V6 + ")?)" + PORTS);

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
     * Checks the form address[/mask][:portrange], an IPv6 address and mask being written in
     * brackets; null gives null, another form raises IllegalArgumentException.
     */
    public static OpssIPAddress valueOf(String value)
    {
        if (value == null)
        {
            return null;
        }
        Matcher m = match(FORM, value, "IP address");
        for (int i = 1; i <= m.groupCount(); i++)
        {
            if (m.group(i) != null && Integer.parseInt(m.group(i)) > 255)
            {
                throw new IllegalArgumentException("Not a valid IP address: " + value);
            }
        }
        return new OpssIPAddress(value.trim());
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
