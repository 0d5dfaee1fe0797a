// Stand-in for the policy platform's OpssAnyURI (outside code that cannot be had here).
package oracle.security.jps.service.policystore.info;

import java.net.URI;
import java.net.URISyntaxException;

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

    /**
     * Checks the lexical form; null gives null, text that is no URI raises IllegalArgumentException.
     */
    public static OpssAnyURI valueOf(String value)
    {
        if (value == null)
        {
            return null;
        }
        try
        {
            return new OpssAnyURI(new URI(value.trim()).toString());
        }
        catch (URISyntaxException e)
        {
            throw new IllegalArgumentException("Not a valid URI: " + value, e);
        }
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
