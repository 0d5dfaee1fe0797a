// Stand-in for the policy platform's OpssRFC822Name (outside code that cannot be had here).
package oracle.security.jps.service.policystore.info;

import java.util.Locale;
import java.util.regex.Pattern;

/**
 * An e-mail address (RFC 822 name). Held in its lexical form.
 */
public class OpssRFC822Name extends DataType
{
    private static final Pattern FORM = Pattern.compile("[^@\\s]+@[^@\\s]+");

    private String value;

    public OpssRFC822Name(String value)
    {
        this.value = value;
    }

    /**
     * Checks the form local-part@domain; null gives null, another form raises IllegalArgumentException.
     */
    public static OpssRFC822Name valueOf(String value)
    {
        if (value == null)
        {
            return null;
        }
        match(FORM, value, "RFC 822 name");
        return new OpssRFC822Name(value.trim());
    }

    /**
     * The local part is compared as written, the domain part ignoring case.
     */
    Object key()
    {
        int at = value.indexOf('@');
        return value.substring(0, at) + value.substring(at).toLowerCase(Locale.ROOT);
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
