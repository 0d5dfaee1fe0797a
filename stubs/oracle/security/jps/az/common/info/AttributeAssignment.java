// Stand-in for the policy platform's AttributeAssignment (outside code that cannot be had here).
package oracle.security.jps.az.common.info;

import oracle.security.jps.service.policystore.info.DataType;

/**
 * One assignment of an obligation or advice. Its value is a literal, an expression or an
 * attribute, looked at in that order.
 */
public interface AttributeAssignment<T extends DataType>
{
    String getName();

    String getCategory();

    String getIssuer();

    /**
     * The attribute whose value is assigned, or null.
     */
    AttributeEntry getAttribute();

    /**
     * The expression whose result is assigned, or null.
     */
    Expression getExpression();

    /**
     * The literal value, or null.
     */
    T getValue();
}
