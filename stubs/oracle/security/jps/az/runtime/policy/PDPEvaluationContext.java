// Stand-in for the policy platform's PDPEvaluationContext (outside code that cannot be had here).
package oracle.security.jps.az.runtime.policy;

import java.util.Set;

import oracle.security.jps.az.common.info.ResourceEntry;
import oracle.security.jps.az.internal.common.grantee.Grantee;

/**
 * The request as the decision point sees it while matching targets.
 */
public interface PDPEvaluationContext
{
    Grantee getGrantee();

    ResourceEntry getResourceEntry();

    Set<String> getActions();

    ConstraintEvaluator getCallbackConstraintEvaluator();

    /**
     * The engine's own session object.
     */
    Object getEvalSession();

    /**
     * The engine's own request context object.
     */
    Object getExtendedContextObject();
}
