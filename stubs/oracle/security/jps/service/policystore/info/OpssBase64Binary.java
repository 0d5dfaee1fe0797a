// Stand-in for the policy platform's OpssBase64Binary (outside code that cannot be had here).
package oracle.security.jps.service.policystore.info;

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

    public byte[] getValue()
    {
        return value;
    }

    /**
     * Decodes the base64 form.
     */
    public static OpssBase64Binary valueOf(String value)
    {
        throw new UnsupportedOperationException("unwritten");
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
        throw new UnsupportedOperationException("unwritten");
    }
}
