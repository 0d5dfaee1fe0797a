// Stand-in for the policy platform's ApplicationPolicyImpl (outside code that cannot be had here).
package oracle.security.jps.az.internal.runtime.policy;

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
import oracle.security.jps.az.runtime.policy.ApplicationPolicy;
import oracle.security.jps.az.runtime.policy.ApplicationTargetMatcher;
import oracle.security.jps.az.runtime.service.PDPServiceInternal;
import oracle.security.jps.service.policystore.PolicyStoreException;

import weblogic.security.service.ContextHandler;

/**
 * The application policy that a decision-point service serves.
 */
public class ApplicationPolicyImpl implements ApplicationPolicy
{
    private final String name;
    private final PDPServiceInternal pdpService;

    public ApplicationPolicyImpl(String name, PDPServiceInternal pdpService)
    {
        this.name = name;
        this.pdpService = pdpService;
    }

    public String getName()
    {
        return name;
    }

    /**
     * The service this policy belongs to.
     */
    public PDPServiceInternal getPdpService()
    {
        return pdpService;
    }

    public boolean isOutOfSync()
    {
        throw new UnsupportedOperationException("unwritten");
    }

    public ApplicationTargetMatcher getApplicationTargetMatcher()
    {
        throw new UnsupportedOperationException("unwritten");
    }

    public List<RuntimePolicy> getPolicies(Subject subject, ResourceEntry resource,
                                           Set<String> actions, ContextHandler handler,
                                           Map<String, ?> subjectAttributes,
                                           Map<String, ?> resourceAttributes,
                                           Map<String, ?> actionAttributes,
                                           Map<String, ?> environmentAttributes)
        throws PolicyStoreException
    {
        throw new UnsupportedOperationException("unwritten");
    }

    public List<RuntimePolicy> getPolicies(Grantee grantee, String resourceType,
                                           String permissionClassName, boolean isTyped)
        throws PolicyStoreException
    {
        throw new UnsupportedOperationException("unwritten");
    }

    public ApplicationRoleManager getRuntimeApplicationRoleManager()
    {
        throw new UnsupportedOperationException("unwritten");
    }

    public PolicySetManager getRuntimePolicySetManager()
    {
        throw new UnsupportedOperationException("unwritten");
    }

    public PolicyManager getRuntimePolicyManager()
    {
        throw new UnsupportedOperationException("unwritten");
    }

    public PolicyRuleManager getRuntimeRuleManager()
    {
        throw new UnsupportedOperationException("unwritten");
    }

    public ResourceTypeManager getRuntimeResourceTypeManager()
    {
        throw new UnsupportedOperationException("unwritten");
    }

    public ResourceManager getRuntimeResourceManager()
    {
        throw new UnsupportedOperationException("unwritten");
    }

    public ExtensionsManager getRuntimeExtensionsManager()
    {
        throw new UnsupportedOperationException("unwritten");
    }
}
