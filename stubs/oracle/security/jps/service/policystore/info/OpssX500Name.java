// Stand-in for the policy platform's OpssX500Name (outside code that cannot be had here).
package oracle.security.jps.service.policystore.info;

import javax.security.auth.x500.X500Principal;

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

    /**
     * Checks the distinguished name; null gives null, a malformed one raises IllegalArgumentException.
     */
    public static OpssX500Name valueOf(String value)
    {
        if (value == null)
        {
            return null;
        }
        new X500Principal(value);
        return new OpssX500Name(value);
    }

    /**
     * Names are equal when their canonical forms are (case and spacing of values aside).
     */
    Object key()
    {
        return new X500Principal(value).getName(X500Principal.CANONICAL);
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
