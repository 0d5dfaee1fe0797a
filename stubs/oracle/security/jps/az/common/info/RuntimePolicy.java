// Stand-in for the policy platform's RuntimePolicy (outside code that cannot be had here).
package oracle.security.jps.az.common.info;

import java.security.PermissionCollection;
import java.util.Collection;
import java.util.List;

/**
 * A policy of an application as seen at run time: its rules, the algorithm that combines them and
 * the permissions it grants or denies.
 */
public interface RuntimePolicy extends ObligationsAdvicesHolder
{
    String getName();

    /**
     * Names of the policy's rules, in evaluation order.
     */
    List<String> getRuntimeRuleReferences();

    /**
     * Name of the rule combining algorithm, or null for the default.
     */
    String getRuleCombiningAlgorithm();

    /**
     * The policy's rules, the same objects getRuntimeRuleReferences names.
     */
    List<RuntimeRule> getRuntimeRule();

    /**
     * Permissions that an unnamed policy always grants.
     */
    PermissionCollection getDefaultPermissionCollection();

    Collection<PermissionEntry> getPermissionEntries();

    /**
     * True for a policy of the global application, whose resource attributes come from there.
     */
    boolean isGlobalPolicy();
}
