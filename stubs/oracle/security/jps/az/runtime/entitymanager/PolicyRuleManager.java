// Stand-in for the policy platform's PolicyRuleManager (outside code that cannot be had here).
package oracle.security.jps.az.runtime.entitymanager;

import oracle.security.jps.az.common.info.RuntimeRule;
import oracle.security.jps.service.policystore.PolicyStoreException;

/**
 * The rules of an application, by their unique names.
 */
public interface PolicyRuleManager
{
    RuntimeRule getPolicyRule(String name) throws PolicyStoreException;
}
