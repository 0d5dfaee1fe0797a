// Stand-in for the policy platform's PermissionsWithEffect (outside code that cannot be had here).
package oracle.security.jps.az.common.info;

import java.security.Permission;
import java.security.PermissionCollection;
import java.security.Permissions;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

import oracle.security.jps.az.Obligation;

/**
 * Granted and denied permissions with the obligations of each effect. The host reads it from the
 * response of a permission query.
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

    private boolean cacheable;
    private final Map<Effect, Permissions> permissions = new EnumMap<Effect, Permissions>(Effect.class);
    private final Map<Effect, Map<String, Obligation>> obligations =
        new EnumMap<Effect, Map<String, Obligation>>(Effect.class);

    public PermissionsWithEffect(DenyOverridesCombiner combiner)
    {
        for (Effect effect : Effect.values())
        {
            permissions.put(effect, new Permissions());
            obligations.put(effect, new HashMap<String, Obligation>());
        }
    }

    /**
     * Adds a permission with the given effect.
     */
    public void add(Permission permission, Effect effect)
    {
        permissions.get(effect).add(permission);
    }

    /**
     * The permissions of the given effect.
     */
    public PermissionCollection getPermissions(Effect effect)
    {
        return permissions.get(effect);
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
        return obligations.get(effect);
    }
}
