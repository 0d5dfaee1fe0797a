// Stand-in for the policy platform's Obligation (outside code that cannot be had here).
package oracle.security.jps.az;

/**
 * An obligation handed back to the host with a decision: a name and its attribute assignments.
 */
public interface Obligation
{
}
