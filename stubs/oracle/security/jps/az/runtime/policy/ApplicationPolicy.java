// Stand-in for the policy platform's ApplicationPolicy (outside code that cannot be had here).
package oracle.security.jps.az.runtime.policy;

import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.security.auth.Subject;

import oracle.security.jps.az.common.info.ResourceEntry;
import oracle.security.jps.az.common.info.RuntimePolicy;
import oracle.security.jps.az.internal.common.grantee.Grantee;
import oracle.security.jps.az.runtime.entitymanager.ApplicationRoleManager;
import oracle.security.jps.az.runtime.entitymanager.ExtensionsManager;
import oracle.security.jps.az.runtime.entitymanager.PolicyManager;
import oracle.security.jps.az.runtime.entitymanager.PolicyRuleManager;
import oracle.security.jps.az.runtime.entitymanager.PolicySetManager;
import oracle.security.jps.az.runtime.entitymanager.ResourceManager;
import oracle.security.jps.az.runtime.entitymanager.ResourceTypeManager;
import oracle.security.jps.service.policystore.PolicyStoreException;

import weblogic.security.service.ContextHandler;

/**
 * The run-time policy of one application and the managers of its entities.
 */
public interface ApplicationPolicy
{
    /**
     * The application id.
     */
    String getName();

    /**
     * True when the policy may be stale.
     */
    boolean isOutOfSync();

    ApplicationTargetMatcher getApplicationTargetMatcher();

    /**
     * The policies whose targets match the subject's principals, the resource and at least one
     * of the actions; never null.
     */
    List<RuntimePolicy> getPolicies(Subject subject, ResourceEntry resource, Set<String> actions,
                                    ContextHandler handler, Map<String, ?> subjectAttributes,
                                    Map<String, ?> resourceAttributes,
                                    Map<String, ?> actionAttributes,
                                    Map<String, ?> environmentAttributes)
        throws PolicyStoreException;

    /**
     * The policies that grant the grantee permissions of the class, for the resource type.
     */
    List<RuntimePolicy> getPolicies(Grantee grantee, String resourceType,
                                    String permissionClassName, boolean isTyped)
        throws PolicyStoreException;

    ApplicationRoleManager getRuntimeApplicationRoleManager();

    PolicySetManager getRuntimePolicySetManager();

    PolicyManager getRuntimePolicyManager();

    PolicyRuleManager getRuntimeRuleManager();

    ResourceTypeManager getRuntimeResourceTypeManager();

    ResourceManager getRuntimeResourceManager();

    ExtensionsManager getRuntimeExtensionsManager();
}
