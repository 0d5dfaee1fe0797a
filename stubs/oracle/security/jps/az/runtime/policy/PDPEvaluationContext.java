// Stand-in for the policy platform's PDPEvaluationContext (outside code that cannot be had here).
package oracle.security.jps.az.runtime.policy;

import java.security.Principal;
import java.util.Set;

import javax.security.auth.Subject;

import oracle.security.jps.az.common.info.ResourceEntry;
import oracle.security.jps.az.common.info.ResourceTypeEntry;
import oracle.security.jps.az.common.info.RuntimePolicySet;
import oracle.security.jps.az.internal.common.grantee.Grantee;

/**
 * The request as the decision point sees it while matching targets.
 */
public interface PDPEvaluationContext
{
    /**
     * The caller's subject.
     */
    Subject getSubject();

    /**
     * The subject with the computed roles.
     */
    Subject getArmeSubject();

    Grantee getGrantee();

    ResourceEntry getResourceEntry();

    ResourceTypeEntry getResourceTypeEntry();

    Set<String> getActions();

    Set<Principal> getIncomingPrincipalsHashMap();

    RuntimePolicySet getDefaultRuntimePolicySet();

    ConstraintEvaluator getCallbackConstraintEvaluator();

    ApplicationPolicy getAppPolicy();

    /**
     * The engine's own session object.
     */
    Object getEvalSession();

    /**
     * The engine's own request context object.
     */
    Object getExtendedContextObject();
}
