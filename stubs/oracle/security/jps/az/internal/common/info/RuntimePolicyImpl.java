// Stand-in for the policy platform's run-time policy (outside code that cannot be had here).
package oracle.security.jps.az.internal.common.info;

import java.security.CodeSource;
import java.security.Permission;
import java.security.PermissionCollection;
import java.security.Permissions;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import oracle.security.jps.az.common.info.PermissionEntry;
import oracle.security.jps.az.common.info.RuntimePolicy;
import oracle.security.jps.az.common.info.RuntimeRule;

/**
 * A policy: its rules in evaluation order, their combining algorithm, and the Java permissions it
 * grants or denies to a code source (null for any).
 */
public class RuntimePolicyImpl extends RuntimeEntityImpl implements RuntimePolicy
{
    /** The name of the application whose policies apply to every application. */
    public static final String GLOBAL_APPLICATION = "GlobalPolicy";

    private final List<RuntimeRule> rules = new ArrayList<RuntimeRule>();
    private String ruleCombiningAlgorithm;
    private final PermissionCollection defaultPermissions = new Permissions();
    private final List<PermissionEntry> permissionEntries = new ArrayList<PermissionEntry>();
    private CodeSource codeSource;
    private String application;

    public RuntimePolicyImpl(String name)
    {
        super(name);
    }

    public void addRule(RuntimeRule rule)
    {
        rules.add(rule);
    }

    public List<RuntimeRule> getRuntimeRule()
    {
        return rules;
    }

    public List<String> getRuntimeRuleReferences()
    {
        List<String> names = new ArrayList<String>(rules.size());
        for (RuntimeRule rule : rules)
            names.add(rule.getName());
        return names;
    }

    public void setRuleCombiningAlgorithm(String ruleCombiningAlgorithm)
    {
        this.ruleCombiningAlgorithm = ruleCombiningAlgorithm;
    }

    public String getRuleCombiningAlgorithm()
    {
        return ruleCombiningAlgorithm;
    }

    public PermissionCollection getDefaultPermissionCollection()
    {
        return defaultPermissions;
    }

    /**
     * Adds a permission this policy grants or denies, by the effect of its first rule.
     */
    public void addPermission(final Permission permission)
    {
        permissionEntries.add(new PermissionEntry()
        {
            public String getClassName()
            {
                return permission.getClass().getName();
            }

            public Permission getPermission()
            {
                return permission;
            }
        });
    }

    public Collection<PermissionEntry> getPermissionEntries()
    {
        return permissionEntries;
    }

    public void setCodeSource(CodeSource codeSource)
    {
        this.codeSource = codeSource;
    }

    public CodeSource getCodeSource()
    {
        return codeSource;
    }

    /**
     * Set by the application policy the policy is added to.
     */
    public void setApplication(String application)
    {
        this.application = application;
    }

    public boolean isGlobalPolicy()
    {
        return GLOBAL_APPLICATION.equals(application);
    }
}
