// Stand-in for the policy platform's PermissionsWithEffect (outside code that cannot be had here).
package oracle.security.jps.az.common.info;

import java.security.Permission;
import java.util.Map;

import oracle.security.jps.az.Obligation;

/**
 * Granted and denied permissions with the obligations of each effect, combined by the given
 * combiner. The host reads it from the response of a permission query.
 */
public class PermissionsWithEffect
{
    /**
     * Whether a permission is granted or denied.
     */
    public enum Effect
    {
        Grant,
        Deny
    }

    private final DenyOverridesCombiner combiner;
    private boolean cacheable;

    public PermissionsWithEffect(DenyOverridesCombiner combiner)
    {
        this.combiner = combiner;
    }

    /**
     * Adds a permission with the given effect.
     */
    public void add(Permission permission, Effect effect)
    {
        throw new UnsupportedOperationException("unwritten");
    }

    /**
     * Whether the host may cache this result.
     */
    public void setCacheable(boolean cacheable)
    {
        this.cacheable = cacheable;
    }

    /**
     * The live map of obligation name to obligation for the given effect.
     */
    public Map<String, Obligation> getObligations(Effect effect)
    {
        throw new UnsupportedOperationException("unwritten");
    }
}
