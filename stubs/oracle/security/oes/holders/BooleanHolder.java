// Stand-in for the policy platform's BooleanHolder (outside code that cannot be had here).
package oracle.security.oes.holders;

/**
 * An out-parameter: the callee stores a boolean in value.
 */
public class BooleanHolder
{
    public boolean value;

    public BooleanHolder()
    {
    }
}
