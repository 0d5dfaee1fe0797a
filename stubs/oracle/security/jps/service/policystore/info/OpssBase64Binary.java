// Stand-in for the policy platform's OpssBase64Binary (outside code that cannot be had here).
package oracle.security.jps.service.policystore.info;

import java.util.Base64;

/**
 * Binary data, written in base64 form.
 */
public class OpssBase64Binary extends DataType
{
    private byte[] value;

    public OpssBase64Binary(byte[] value)
    {
        this.value = value;
    }

    /**
     * Decodes the base64 form; null gives null, other text raises IllegalArgumentException.
     */
    public static OpssBase64Binary valueOf(String value)
    {
        if (value == null)
        {
            return null;
        }
        return new OpssBase64Binary(Base64.getDecoder().decode(value.replaceAll("\\s", "")));
    }

    public TYPE getType()
    {
        return TYPE.BASE64_BINARY;
    }

    /**
     * The base64 form.
     */
    public String toString()
    {
        return Base64.getEncoder().encodeToString(value);
    }
}
