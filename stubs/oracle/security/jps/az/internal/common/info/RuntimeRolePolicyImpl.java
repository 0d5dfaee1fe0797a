// Stand-in for the policy platform's run-time role policy (outside code that cannot be had here).
package oracle.security.jps.az.internal.common.info;

import java.util.ArrayList;
import java.util.Collection;

import oracle.security.jps.az.common.info.RuntimeRolePolicy;
import oracle.security.jps.principals.JpsApplicationRole;

/**
 * A role policy: when its first rule holds for a caller its target matches, the caller is given
 * (GRANT) or refused (DENY) its dynamic roles.
 */
public class RuntimeRolePolicyImpl extends RuntimePolicyImpl implements RuntimeRolePolicy
{
    private final Collection<JpsApplicationRole> dynamicRoles;

    public RuntimeRolePolicyImpl(String name, Collection<? extends JpsApplicationRole> dynamicRoles)
    {
        super(name);
        this.dynamicRoles = new ArrayList<JpsApplicationRole>(dynamicRoles);
    }

    public Collection<JpsApplicationRole> getDynamicRoles()
    {
        return dynamicRoles;
    }
}
