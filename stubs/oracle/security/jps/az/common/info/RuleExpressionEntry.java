// Stand-in for the policy platform's RuleExpressionEntry (outside code that cannot be had here).
package oracle.security.jps.az.common.info;

import oracle.security.jps.service.policystore.info.DataType;
import oracle.security.jps.service.policystore.info.ExpressionComponent;

/**
 * A rule condition: an expression whose result has the type T.
 */
public interface RuleExpressionEntry<T extends DataType>
{
    /**
     * Attributes the platform computes itself.
     */
    enum BuiltInAttributes
    {
        CURRENT_GMT_TIME
    }

    /**
     * The top component of the condition, normally an Expression.
     */
    ExpressionComponent getExpressionComp();
}
