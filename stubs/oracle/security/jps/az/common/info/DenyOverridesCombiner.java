// Stand-in for the policy platform's DenyOverridesCombiner (outside code that cannot be had here).
package oracle.security.jps.az.common.info;

/**
 * Combines granted and denied permissions so that a denied permission wins.
 */
public class DenyOverridesCombiner
{
    public DenyOverridesCombiner()
    {
    }
}
