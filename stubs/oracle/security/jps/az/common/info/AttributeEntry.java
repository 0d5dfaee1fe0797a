// Stand-in for the policy platform's AttributeEntry (outside code that cannot be had here).
package oracle.security.jps.az.common.info;

import java.util.List;

import oracle.security.jps.service.policystore.info.DataType;
import oracle.security.jps.service.policystore.info.ExpressionComponent;

/**
 * A named attribute: its declaration (category, issuer, data type) and, for a resource attribute,
 * its value or values.
 */
public interface AttributeEntry extends ExpressionComponent
{
    String getName();

    String getCategory();

    String getIssuer();

    Class<? extends DataType> getAttributeType();

    boolean isSingleValue();

    DataType getValue();

    List<? extends DataType> getMultipleValues();
}
