// Stand-in for the policy platform's FunctionElement (outside code that cannot be had here).
package oracle.security.jps.az.common.info;

import oracle.security.jps.service.policystore.info.ExpressionComponent;

/**
 * A function passed by name as an argument, for example to a higher-order bag function.
 */
public interface FunctionElement extends ExpressionComponent
{
    String getFunctionName();
}
