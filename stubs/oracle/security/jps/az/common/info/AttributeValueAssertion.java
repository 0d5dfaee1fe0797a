// Stand-in for the policy platform's AttributeValueAssertion (outside code that cannot be had here).
package oracle.security.jps.az.common.info;

import oracle.security.jps.service.policystore.info.DataType;

/**
 * A target constraint: the named attribute of the request, compared with a value by a function.
 */
public interface AttributeValueAssertion
{
    AttributeEntry getAttribute();

    DataType getValue();

    boolean isMustBePresent();

    String getFunctionName();

    String getAttributeIssuer();
}
