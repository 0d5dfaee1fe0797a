// Stand-in for the policy platform's ApplicationRoleManager (outside code that cannot be had here).
package oracle.security.jps.az.runtime.entitymanager;

import java.security.Principal;
import java.util.List;
import java.util.Set;

import oracle.security.jps.az.common.info.ResourceEntry;
import oracle.security.jps.az.common.info.RuntimeRolePolicy;
import oracle.security.jps.principals.JpsApplicationRole;
import oracle.security.jps.service.policystore.PolicyStoreException;

/**
 * The application roles of an application: static grants, the role hierarchy and role policies.
 */
public interface ApplicationRoleManager
{
    /**
     * True when the application has role policies, which grant or deny roles dynamically.
     */
    boolean rolePoliciesPresent();

    /**
     * The anonymous and authenticated roles plus every application role statically granted to any
     * of the users and groups or to any of those roles, with the role hierarchy applied.
     */
    Set<JpsApplicationRole> getAllGrantedAppRolesFromEntUsersGroupsAnonymousAuthenticatedRoles(
        List<Principal> usersAndGroups, List<JpsApplicationRole> anonymousAndAuthenticatedRoles)
        throws PolicyStoreException;

    /**
     * A mutable set of the given roles plus the roles statically granted to the users and groups.
     */
    Set<JpsApplicationRole> getGrantedStaticAppRoles(List<Principal> usersAndGroups,
                                                     Set<JpsApplicationRole> appRoles)
        throws PolicyStoreException;

    /**
     * The role policies whose targets match the principals and the resource (which may be null),
     * or null.
     */
    Set<RuntimeRolePolicy> getPolicies(Set<Principal> principals, ResourceEntry resource)
        throws PolicyStoreException;

    /**
     * The granted roles minus the denied ones, with the role hierarchy applied.
     */
    Set<JpsApplicationRole> computeEffectiveRoles(Set<JpsApplicationRole> grantedRoles,
                                                  Set<JpsApplicationRole> deniedRoles)
        throws PolicyStoreException;
}
