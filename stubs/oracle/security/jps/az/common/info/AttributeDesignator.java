// Stand-in for the policy platform's AttributeDesignator (outside code that cannot be had here).
package oracle.security.jps.az.common.info;

import oracle.security.jps.service.policystore.info.ExpressionComponent;

/**
 * A reference to an attribute of the request that may be required or optional.
 */
public interface AttributeDesignator extends ExpressionComponent
{
    AttributeEntry getAttribute();

    boolean isMustBePresent();
}
