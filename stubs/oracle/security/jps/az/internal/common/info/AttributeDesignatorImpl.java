// Stand-in for the policy platform's attribute designator (outside code that cannot be had here).
package oracle.security.jps.az.internal.common.info;

import oracle.security.jps.az.common.info.AttributeDesignator;
import oracle.security.jps.az.common.info.AttributeEntry;
import oracle.security.jps.service.policystore.info.ExpressionComponent;

/**
 * A reference to a request attribute that is required or optional.
 */
public class AttributeDesignatorImpl implements AttributeDesignator
{
    private final AttributeEntry attribute;
    private final boolean mustBePresent;

    public AttributeDesignatorImpl(AttributeEntry attribute, boolean mustBePresent)
    {
        this.attribute = attribute;
        this.mustBePresent = mustBePresent;
    }

    public AttributeEntry getAttribute()
    {
        return attribute;
    }

    public boolean isMustBePresent()
    {
        return mustBePresent;
    }

    public ExpressionComponent.Type getComponentType()
    {
        return ExpressionComponent.Type.ATTRIBUTE_DESIGNATOR;
    }

    public String toString()
    {
        return attribute.toString();
    }
}
