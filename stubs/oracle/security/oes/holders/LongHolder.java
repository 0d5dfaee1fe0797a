// Stand-in for the policy platform's LongHolder (outside code that cannot be had here).
package oracle.security.oes.holders;

/**
 * An out-parameter: the callee stores a long in value.
 */
public class LongHolder
{
    public long value;

    public LongHolder()
    {
    }
}
