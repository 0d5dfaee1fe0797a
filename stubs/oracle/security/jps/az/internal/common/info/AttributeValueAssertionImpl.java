// Stand-in for the policy platform's attribute value assertion (outside code that cannot be had here).
package oracle.security.jps.az.internal.common.info;

import oracle.security.jps.az.common.info.AttributeEntry;
import oracle.security.jps.az.common.info.AttributeValueAssertion;
import oracle.security.jps.service.policystore.info.DataType;

/**
 * A target constraint: the function (by name) compares the value with the named request
 * attribute, whose issuer is the attribute's own.
 */
public class AttributeValueAssertionImpl implements AttributeValueAssertion
{
    private final AttributeEntry attribute;
    private final String functionName;
    private final DataType value;
    private final boolean mustBePresent;

    public AttributeValueAssertionImpl(AttributeEntry attribute, String functionName, DataType value,
                                       boolean mustBePresent)
    {
        this.attribute = attribute;
        this.functionName = functionName;
        this.value = value;
        this.mustBePresent = mustBePresent;
    }

    public AttributeEntry getAttribute()
    {
        return attribute;
    }

    public DataType getValue()
    {
        return value;
    }

    public boolean isMustBePresent()
    {
        return mustBePresent;
    }

    public String getFunctionName()
    {
        return functionName;
    }

    public String getAttributeIssuer()
    {
        return attribute.getIssuer();
    }

    public String toString()
    {
        return functionName + "(" + value + ", " + attribute + ")";
    }
}
