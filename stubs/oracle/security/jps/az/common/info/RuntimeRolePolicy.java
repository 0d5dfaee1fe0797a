// Stand-in for the policy platform's RuntimeRolePolicy (outside code that cannot be had here).
package oracle.security.jps.az.common.info;

import java.util.Collection;

import oracle.security.jps.principals.JpsApplicationRole;

/**
 * A role policy: when its rule holds, it grants or denies its dynamic roles.
 */
public interface RuntimeRolePolicy extends RuntimePolicy
{
    Collection<? extends JpsApplicationRole> getDynamicRoles();
}
