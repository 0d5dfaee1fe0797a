// Stand-in for the policy platform's ApplicationPolicyImpl (outside code that cannot be had here).
package oracle.security.jps.az.internal.runtime.policy;

import java.security.CodeSource;
import java.security.Principal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.security.auth.Subject;

import com.bea.security.quark.CredDeclaration;
import com.bea.security.quark.Declaration;
import com.bea.security.quark.SymbolTable;

import oracle.security.jps.az.common.info.AttributeEntry;
import oracle.security.jps.az.common.info.AttributeValueAssertion;
import oracle.security.jps.az.common.info.CombiningAlgorithmEntry;
import oracle.security.jps.az.common.info.FunctionEntry;
import oracle.security.jps.az.common.info.MatchEvaluation;
import oracle.security.jps.az.common.info.PermissionEntry;
import oracle.security.jps.az.common.info.PolicySetMember;
import oracle.security.jps.az.common.info.ResourceEntry;
import oracle.security.jps.az.common.info.ResourceTypeEntry;
import oracle.security.jps.az.common.info.RuntimePolicy;
import oracle.security.jps.az.common.info.RuntimePolicySet;
import oracle.security.jps.az.common.info.RuntimeRolePolicy;
import oracle.security.jps.az.common.info.RuntimeRule;
import oracle.security.jps.az.common.policy.TargetResult;
import oracle.security.jps.az.common.policy.XACMLResult;
import oracle.security.jps.az.internal.common.grantee.Grantee;
import oracle.security.jps.az.internal.common.info.PolicyMatchInfo;
import oracle.security.jps.az.internal.common.info.ResourceEntryImpl;
import oracle.security.jps.az.internal.common.info.ResourceTypeEntryImpl;
import oracle.security.jps.az.internal.common.info.RuntimeEntityImpl;
import oracle.security.jps.az.internal.common.info.RuntimePolicyImpl;
import oracle.security.jps.az.internal.common.info.RuntimePolicySetImpl;
import oracle.security.jps.az.internal.common.util.AzPrincipalUtil;
import oracle.security.jps.az.internal.runtime.service.PDPServiceImpl;
import oracle.security.jps.az.runtime.entitymanager.ApplicationRoleManager;
import oracle.security.jps.az.runtime.entitymanager.ExtensionsManager;
import oracle.security.jps.az.runtime.entitymanager.PolicyManager;
import oracle.security.jps.az.runtime.entitymanager.PolicyRuleManager;
import oracle.security.jps.az.runtime.entitymanager.PolicySetManager;
import oracle.security.jps.az.runtime.entitymanager.ResourceManager;
import oracle.security.jps.az.runtime.entitymanager.ResourceTypeManager;
import oracle.security.jps.az.runtime.policy.ApplicationPolicy;
import oracle.security.jps.az.runtime.policy.ApplicationTargetMatcher;
import oracle.security.jps.az.runtime.policy.PDPEvaluationContext;
import oracle.security.jps.az.runtime.service.PDPServiceInternal;
import oracle.security.jps.principals.JpsApplicationRole;
import oracle.security.jps.service.policystore.PolicyObjectNotFoundException;
import oracle.security.jps.service.policystore.PolicyStoreException;
import oracle.security.jps.service.policystore.info.OpssBoolean;
import oracle.security.jps.service.policystore.info.OpssDate;
import oracle.security.jps.service.policystore.info.OpssIPAddress;
import oracle.security.jps.service.policystore.info.OpssInteger;
import oracle.security.jps.service.policystore.info.OpssString;
import oracle.security.jps.service.policystore.info.OpssTime;

import weblogic.security.service.ContextHandler;

/**
 * The application policy that a decision-point service serves, held in memory: the host adds
 * resource types, resources, policies, role policies, policy sets, static role grants and
 * extensions, and every manager and the target matcher compute their answers from these. The
 * maps are replaced, never changed, so readers see a consistent snapshot.
 */
public class ApplicationPolicyImpl implements ApplicationPolicy, ApplicationTargetMatcher, ApplicationRoleManager,
    PolicySetManager, PolicyManager, PolicyRuleManager, ResourceTypeManager, ResourceManager, ExtensionsManager
{
    /** Name of the set synthesized for a request that no explicit top-level set applies to. */
    public static final String DEFAULT_POLICY_SET = "DefaultPolicySet";

    private final String name;
    private final PDPServiceInternal pdpService;
    private volatile boolean outOfSync;

    private volatile Map<String, ResourceTypeEntryImpl> resourceTypes = new LinkedHashMap<String, ResourceTypeEntryImpl>();
    private volatile Map<List<String>, ResourceEntryImpl> resources = new LinkedHashMap<List<String>, ResourceEntryImpl>();
    private volatile Map<String, RuntimePolicyImpl> policies = new LinkedHashMap<String, RuntimePolicyImpl>();
    private volatile Map<String, RuntimePolicySetImpl> policySets = new LinkedHashMap<String, RuntimePolicySetImpl>();
    private volatile Map<String, RuntimeRule> rules = new LinkedHashMap<String, RuntimeRule>();
    private volatile Map<JpsApplicationRole, List<Principal>> roleMembers =
        new LinkedHashMap<JpsApplicationRole, List<Principal>>();
    private volatile Map<String, AttributeEntry> attributes = new LinkedHashMap<String, AttributeEntry>();
    private volatile Map<String, FunctionEntry> functions = new LinkedHashMap<String, FunctionEntry>();
    private final SymbolTable symbolTable = new SymbolTable();
    /** The unnamed policy that carries the always-granted permissions. */
    private final RuntimePolicyImpl defaultPermissions = new RuntimePolicyImpl(null);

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
        return outOfSync;
    }

    // ---- building (host side); each change is announced by the service that holds this policy

    public synchronized void addResourceType(ResourceTypeEntryImpl type)
    {
        resourceTypes = with(resourceTypes, type.getName(), type);
        changed();
    }

    public synchronized void addResource(ResourceEntryImpl resource)
    {
        resources = with(resources, Arrays.asList(resource.getType(), resource.getName()), resource);
        changed();
    }

    /**
     * Adds a policy or a role policy together with its rules (whose names are unique within the
     * application).
     */
    public synchronized void addPolicy(RuntimePolicyImpl policy)
    {
        policy.setApplication(name);
        policies = with(policies, policy.getName(), policy);
        Map<String, RuntimeRule> newRules = new LinkedHashMap<String, RuntimeRule>(rules);
        for (RuntimeRule rule : policy.getRuntimeRule())
            newRules.put(rule.getName(), rule);
        rules = newRules;
        changed();
    }

    public synchronized void addPolicySet(RuntimePolicySetImpl policySet)
    {
        policySets = with(policySets, policySet.getName(), policySet);
        changed();
    }

    public synchronized void addAttribute(AttributeEntry attribute)
    {
        attributes = with(attributes, attribute.getName(), attribute);
        changed();
    }

    /**
     * Declares a credential variable or an enumeration of the application's policy language.
     */
    public synchronized void addDeclaration(Declaration declaration)
    {
        symbolTable.add(declaration);
        changed();
    }

    public synchronized void addFunction(FunctionEntry function)
    {
        functions = with(functions, function.getName(), function);
        changed();
    }

    private static <K, V> Map<K, V> with(Map<K, V> map, K key, V value)
    {
        Map<K, V> copy = new LinkedHashMap<K, V>(map);
        copy.put(key, value);
        return copy;
    }

    private void changed()
    {
        if (pdpService instanceof PDPServiceImpl)
            ((PDPServiceImpl) pdpService).applicationPolicyChanged(this);
    }

    // ---- ApplicationPolicy

    public ApplicationTargetMatcher getApplicationTargetMatcher()
    {
        return this;
    }

    public List<RuntimePolicy> getPolicies(Subject subject, ResourceEntry resource,
                                           Set<String> actions, ContextHandler handler,
                                           Map<String, ?> subjectAttributes,
                                           Map<String, ?> resourceAttributes,
                                           Map<String, ?> actionAttributes,
                                           Map<String, ?> environmentAttributes)
        throws PolicyStoreException
    {
        List<RuntimePolicy> result = new ArrayList<RuntimePolicy>();
        for (RuntimePolicyImpl policy : policies.values())
        {
            if (!(policy instanceof RuntimeRolePolicy) && matches(policy, subject.getPrincipals(), resource, actions))
                result.add(policy);
        }
        return result;
    }

    /**
     * The unnamed policy of the default permissions (when there are any), then the policies whose
     * principals and code source match the grantee and that name a permission of the class (any
     * class when null); a typed query also needs the policy's resource type to fit.
     */
    public List<RuntimePolicy> getPolicies(Grantee grantee, String resourceType,
                                           String permissionClassName, boolean isTyped)
        throws PolicyStoreException
    {
        List<RuntimePolicy> result = new ArrayList<RuntimePolicy>();
        if (defaultPermissions.getDefaultPermissionCollection().elements().hasMoreElements())
            result.add(defaultPermissions);
        for (RuntimePolicyImpl policy : policies.values())
        {
            if (policy instanceof RuntimeRolePolicy || !principalsMatch(policy, grantee.getPrincipals()))
                continue;
            CodeSource codeSource = policy.getCodeSource();
            if (codeSource != null && (grantee.getCodeSource() == null || !codeSource.implies(grantee.getCodeSource())))
                continue;
            if (isTyped && policy.getResourceType() != null && !policy.getResourceType().equals(resourceType))
                continue;
            for (PermissionEntry entry : policy.getPermissionEntries())
            {
                if (permissionClassName == null || permissionClassName.equals(entry.getClassName()))
                {
                    result.add(policy);
                    break;
                }
            }
        }
        return result;
    }

    public ApplicationRoleManager getRuntimeApplicationRoleManager()
    {
        return this;
    }

    public PolicySetManager getRuntimePolicySetManager()
    {
        return this;
    }

    public PolicyManager getRuntimePolicyManager()
    {
        return this;
    }

    public PolicyRuleManager getRuntimeRuleManager()
    {
        return this;
    }

    public ResourceTypeManager getRuntimeResourceTypeManager()
    {
        return this;
    }

    public ResourceManager getRuntimeResourceManager()
    {
        return this;
    }

    public ExtensionsManager getRuntimeExtensionsManager()
    {
        return this;
    }

    // ---- target matching

    /**
     * The first top-level set (one that no set names as member), in the order added, whose target
     * matches; otherwise a default set of every policy, combined deny-overrides.
     */
    public RuntimePolicySet getApplicablePolicySet(PDPEvaluationContext context)
    {
        Map<String, RuntimePolicySetImpl> sets = policySets;
        Set<String> nested = new HashSet<String>();
        for (RuntimePolicySetImpl set : sets.values())
        {
            for (PolicySetMember member : set.getMembers())
            {
                if (member.getType() == PolicySetMember.PolicySetMemberType.POLICY_SET)
                    nested.add(member.getReference());
            }
        }
        for (RuntimePolicySetImpl set : sets.values())
        {
            if (!nested.contains(set.getName()) && match(set, context) == XACMLResult.MATCH)
                return set;
        }
        RuntimePolicySetImpl defaultSet = new RuntimePolicySetImpl(DEFAULT_POLICY_SET,
            CombiningAlgorithmEntry.BuiltInCombiner.DENY_OVERRIDES.getName(), true);
        for (RuntimePolicyImpl policy : policies.values())
        {
            if (!(policy instanceof RuntimeRolePolicy))
                defaultSet.addPolicy(policy.getName());
        }
        return defaultSet;
    }

    public TargetResult matchTargetForPolicySet(PDPEvaluationContext context, String policySetName)
    {
        return targetResult(policySets.get(policySetName), context);
    }

    public TargetResult matchTargetForPolicy(PDPEvaluationContext context, String policyName)
    {
        return targetResult(policies.get(policyName), context);
    }

    public TargetResult matchTargetForPolicyRule(PDPEvaluationContext context, String ruleName)
    {
        RuntimeRule rule = rules.get(ruleName);
        return targetResult(rule instanceof RuntimeEntityImpl ? (RuntimeEntityImpl) rule : null, context);
    }

    /**
     * Null (INDETERMINATE) for an unknown entity.
     */
    private TargetResult targetResult(RuntimeEntityImpl entity, PDPEvaluationContext context)
    {
        if (entity == null)
            return null;
        final XACMLResult result = match(entity, context);
        return new TargetResult()
        {
            public XACMLResult getTargetResultForPolicyEntity(String entityName)
            {
                return result;
            }
        };
    }

    /**
     * The target against the request: principals, resource and actions, then the attribute
     * assertions through the engine's constraint evaluator. The assertions a rule matched are
     * recorded for debug output under the rule name.
     */
    private XACMLResult match(RuntimeEntityImpl entity, PDPEvaluationContext context)
    {
        if (!matches(entity, context.getGrantee().getPrincipals(), context.getResourceEntry(), context.getActions()))
            return XACMLResult.NO_MATCH;
        List<AttributeValueAssertion> assertions = entity.getAttributeValueAssertions();
        if (assertions.isEmpty())
            return XACMLResult.MATCH;
        List<AttributeValueAssertion> matched = new ArrayList<AttributeValueAssertion>();
        MatchEvaluation evaluation =
            context.getCallbackConstraintEvaluator().evaluateConstraint(context, assertions, matched);
        if (entity instanceof RuntimeRule)
            PolicyMatchInfo.getPolicyMatchInfoInstance().getPolicyRuleTargetMatchRecords()
                .put(entity.getName(), new ArrayList<Object>(matched));
        switch (evaluation.getResult())
        {
            case TRUE:
                return XACMLResult.MATCH;
            case FALSE:
                return XACMLResult.NO_MATCH;
            default:
                return XACMLResult.INDETERMINATE;
        }
    }

    /**
     * Principals, resource type, resources and actions (null actions: not checked) against the
     * entity's target; an empty part of the target matches anything, the all-action of the
     * resource's type matches every action.
     */
    private boolean matches(RuntimeEntityImpl entity, Collection<Principal> principals, ResourceEntry resource,
                            Set<String> actions)
    {
        if (!principalsMatch(entity, principals))
            return false;
        if (entity.getResourceType() != null
            && (resource == null || !entity.getResourceType().equals(resource.getType())))
            return false;
        if (!entity.getResources().isEmpty()
            && (resource == null || !entity.getResources().contains(resource.getName())))
            return false;
        if (actions == null || entity.getActions().isEmpty())
            return true;
        ResourceTypeEntryImpl type = resource == null ? null : resourceTypes.get(resource.getType());
        if (type != null && type.getAllAction() != null && entity.getActions().contains(type.getAllAction()))
            return true;
        for (String action : actions)
        {
            if (entity.getActions().contains(action))
                return true;
        }
        return false;
    }

    private static boolean principalsMatch(RuntimeEntityImpl entity, Collection<Principal> principals)
    {
        if (entity.getPrincipals().isEmpty())
            return true;
        return !disjoint(entity.getPrincipals(), principals);
    }

    /**
     * True when no held principal matches a granted one.
     */
    private static boolean disjoint(Collection<Principal> granted, Collection<? extends Principal> held)
    {
        for (Principal g : granted)
        {
            for (Principal h : held)
            {
                if (AzPrincipalUtil.matches(g, h))
                    return false;
            }
        }
        return true;
    }

    // ---- ApplicationRoleManager

    public boolean rolePoliciesPresent()
    {
        for (RuntimePolicyImpl policy : policies.values())
        {
            if (policy instanceof RuntimeRolePolicy)
                return true;
        }
        return false;
    }

    public Set<JpsApplicationRole> getAllGrantedAppRolesFromEntUsersGroupsAnonymousAuthenticatedRoles(
        List<Principal> usersAndGroups, List<JpsApplicationRole> anonymousAndAuthenticatedRoles)
    {
        Set<Principal> holders = new HashSet<Principal>(usersAndGroups);
        holders.addAll(anonymousAndAuthenticatedRoles);
        Set<JpsApplicationRole> granted = new HashSet<JpsApplicationRole>(anonymousAndAuthenticatedRoles);
        granted.addAll(rolesOf(holders));
        return granted;
    }

    public Set<JpsApplicationRole> getGrantedStaticAppRoles(List<Principal> usersAndGroups,
                                                            Set<JpsApplicationRole> appRoles)
    {
        Set<Principal> holders = new HashSet<Principal>(usersAndGroups);
        holders.addAll(appRoles);
        Set<JpsApplicationRole> granted = new HashSet<JpsApplicationRole>(appRoles);
        granted.addAll(rolesOf(holders));
        return granted;
    }

    /**
     * The role policies whose principals, resource type and resources match (a null resource only
     * matches targets without type and resources).
     */
    public Set<RuntimeRolePolicy> getPolicies(Set<Principal> principals, ResourceEntry resource)
    {
        Set<RuntimeRolePolicy> result = new LinkedHashSet<RuntimeRolePolicy>();
        for (RuntimePolicyImpl policy : policies.values())
        {
            if (policy instanceof RuntimeRolePolicy && matches(policy, principals, resource, null))
                result.add((RuntimeRolePolicy) policy);
        }
        return result;
    }

    /**
     * The granted roles that are not denied, with the roles they imply, less the denied ones.
     */
    public Set<JpsApplicationRole> computeEffectiveRoles(Set<JpsApplicationRole> grantedRoles,
                                                         Set<JpsApplicationRole> deniedRoles)
    {
        Set<Principal> holders = new HashSet<Principal>(grantedRoles);
        holders.removeAll(deniedRoles);
        Set<JpsApplicationRole> effective = rolesOf(holders);
        for (Principal holder : holders)
        {
            if (holder instanceof JpsApplicationRole)
                effective.add((JpsApplicationRole) holder);
        }
        effective.removeAll(deniedRoles);
        return effective;
    }

    /**
     * The roles granted to any of the holders, directly or through the role hierarchy.
     */
    private Set<JpsApplicationRole> rolesOf(Set<Principal> holders)
    {
        Map<JpsApplicationRole, List<Principal>> grants = roleMembers;
        Set<Principal> all = new HashSet<Principal>(holders);
        Set<JpsApplicationRole> roles = new HashSet<JpsApplicationRole>();
        boolean added = true;
        while (added)
        {
            added = false;
            for (Map.Entry<JpsApplicationRole, List<Principal>> grant : grants.entrySet())
            {
                if (!roles.contains(grant.getKey()) && !disjoint(grant.getValue(), all))
                {
                    roles.add(grant.getKey());
                    all.add(grant.getKey());
                    added = true;
                }
            }
        }
        return roles;
    }

    // ---- PolicySetManager, PolicyManager, PolicyRuleManager

    public RuntimePolicySet getPolicySet(String policySetName)
    {
        return policySets.get(policySetName);
    }

    public RuntimePolicy getPolicy(String policyName) throws PolicyObjectNotFoundException
    {
        RuntimePolicy policy = policies.get(policyName);
        if (policy == null)
            throw new PolicyObjectNotFoundException("Policy " + policyName + " not found in " + name + ".");
        return policy;
    }

    /**
     * Policies are referred to by name, so the DN is the name.
     */
    public RuntimePolicy getPolicyByDN(String dn) throws PolicyObjectNotFoundException
    {
        return getPolicy(dn);
    }

    public RuntimeRule getPolicyRule(String ruleName) throws PolicyObjectNotFoundException
    {
        RuntimeRule rule = rules.get(ruleName);
        if (rule == null)
            throw new PolicyObjectNotFoundException("Rule " + ruleName + " not found in " + name + ".");
        return rule;
    }

    // ---- ResourceTypeManager, ResourceManager

    /**
     * The type of that name, or null.
     */
    public ResourceTypeEntry getResourceType(String typeName)
    {
        return resourceTypes.get(typeName);
    }

    public ResourceEntry getResource(String resourceName, String type) throws PolicyObjectNotFoundException
    {
        ResourceEntry resource = resources.get(Arrays.asList(type, resourceName));
        if (resource == null)
            throw new PolicyObjectNotFoundException("Resource " + resourceName + " of type " + type
                                                    + " not found in " + name + ".");
        return resource;
    }

    public ResourceEntry getResource(String resourceName, String type, List<String> attributeNames)
        throws PolicyObjectNotFoundException
    {
        return getResource(resourceName, type);
    }

    public List<ResourceEntry> getAllResources()
    {
        return new ArrayList<ResourceEntry>(resources.values());
    }

    public List<ResourceEntry> getResources(String type)
    {
        List<ResourceEntry> result = new ArrayList<ResourceEntry>();
        for (ResourceEntry resource : resources.values())
        {
            if (resource.getType().equals(type))
                result.add(resource);
        }
        return result;
    }

    /**
     * The resources of the type named "name/child", with recursive also "name/child/grandchild"
     * and so on.
     */
    public List<ResourceEntry> getAllChildResources(String resourceName, String type, boolean recursive,
                                                    List<String> attributeNames)
    {
        String prefix = resourceName.endsWith("/") ? resourceName : resourceName + "/";
        List<ResourceEntry> result = new ArrayList<ResourceEntry>();
        for (ResourceEntry resource : getResources(type))
        {
            String child = resource.getName();
            if (child.length() > prefix.length() && child.startsWith(prefix)
                && (recursive || child.indexOf('/', prefix.length()) < 0))
                result.add(resource);
        }
        return result;
    }

    public Object getResourceAttributeValue(String resourceName, String resourceType, String attributeName)
        throws PolicyObjectNotFoundException
    {
        return ((ResourceEntryImpl) getResource(resourceName, resourceType)).getAttribute(attributeName);
    }

    // ---- ExtensionsManager

    public SymbolTable getSymbolTable()
    {
        return symbolTable;
    }

    public FunctionEntry getFunction(String functionName)
    {
        return functions.get(functionName);
    }

    /**
     * The declaration added under the name; else, for an attribute of that name, a credential
     * variable of the attribute's type; else null.
     */
    public Declaration getDeclaration(String declarationName)
    {
        Declaration declaration = symbolTable.lookup(declarationName);
        AttributeEntry attribute = attributes.get(declarationName);
        if (declaration != null || attribute == null)
            return declaration;
        Class<?> type = attribute.getAttributeType();
        int code = (type == OpssInteger.class) ? 10 : (type == OpssString.class) ? 11 : (type == OpssDate.class) ? 12
            : (type == OpssTime.class) ? 13 : (type == OpssIPAddress.class) ? 14 : (type == OpssBoolean.class) ? 18 : 19;
        return new CredDeclaration(declarationName, code, null);
    }

    public AttributeEntry getAttribute(String attributeName)
    {
        return attributes.get(attributeName);
    }
}
