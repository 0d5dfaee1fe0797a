// Stand-in for the policy platform's StringHolder (outside code that cannot be had here).
package oracle.security.oes.holders;

/**
 * An out-parameter: the callee stores a String in value.
 */
public class StringHolder
{
    public String value;

    public StringHolder()
    {
    }
}
