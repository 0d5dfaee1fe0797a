// Stand-in for the policy platform's FunctionEntry (outside code that cannot be had here).
package oracle.security.jps.service.policystore.info;

/**
 * A function of the policy store.
 */
public interface FunctionEntry
{
    /**
     * How a parameter takes its value: one value, a set (no duplicates) or a bag.
     */
    enum ARG_TYPE
    {
        SINGLE, SET, BAG
    }
}
