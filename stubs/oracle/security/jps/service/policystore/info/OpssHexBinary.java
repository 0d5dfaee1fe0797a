// Stand-in for the policy platform's OpssHexBinary (outside code that cannot be had here).
package oracle.security.jps.service.policystore.info;

/**
 * Binary data, written in hexadecimal form.
 */
public class OpssHexBinary extends DataType
{
    private byte[] value;

    public OpssHexBinary(byte[] value)
    {
        this.value = value;
    }

    public byte[] getValue()
    {
        return value;
    }

    /**
     * Decodes the hexadecimal form.
     */
    public static OpssHexBinary valueOf(String value)
    {
        throw new UnsupportedOperationException("unwritten");
    }

    public TYPE getType()
    {
        return TYPE.HEX_BINARY;
    }

    /**
     * The hexadecimal form.
     */
    public String toString()
    {
        throw new UnsupportedOperationException("unwritten");
    }
}
