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

    /**
     * Decodes the hexadecimal form; null gives null, other text raises IllegalArgumentException.
     */
    public static OpssHexBinary valueOf(String value)
    {
        if (value == null)
        {
            return null;
        }
        String v = value.trim();
        if (!v.matches("([0-9A-Fa-f]{2})*"))
        {
            throw new IllegalArgumentException("Not valid hexadecimal binary: " + value);
        }
        byte[] bytes = new byte[v.length() / 2];
        for (int i = 0; i < bytes.length; i++)
        {
            bytes[i] = (byte)Integer.parseInt(v.substring(2 * i, 2 * i + 2), 16);
        }
        return new OpssHexBinary(bytes);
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
        StringBuilder text = new StringBuilder();
        for (byte b : value)
        {
            text.append(String.format("%02X", b));
        }
        return text.toString();
    }
}
