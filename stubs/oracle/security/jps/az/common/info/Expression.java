// Stand-in for the policy platform's Expression (outside code that cannot be had here).
package oracle.security.jps.az.common.info;

import java.util.List;

import oracle.security.jps.service.policystore.info.ExpressionComponent;

/**
 * A function applied to a list of components (literals, attributes, nested expressions).
 */
public interface Expression extends ExpressionComponent
{
    FunctionEntry getFunctionEntry();

    List<ExpressionComponent> getExpressionComponents();
}
