// Stand-in for the policy platform's attribute entry (outside code that cannot be had here).
package oracle.security.jps.az.internal.common.info;

import java.util.List;

import oracle.security.jps.az.common.info.AttributeEntry;
import oracle.security.jps.service.policystore.info.DataType;
import oracle.security.jps.service.policystore.info.ExpressionComponent;

/**
 * A named attribute (category and issuer may be null, the type is an Opss* class).
 */
public class AttributeEntryImpl implements AttributeEntry
{
    private final String name;
    private final String category;
    private final String issuer;
    private final Class<? extends DataType> attributeType;
    private DataType value;
    private List<? extends DataType> multipleValues;

    public AttributeEntryImpl(String name, String category, String issuer, Class<? extends DataType> attributeType)
    {
        this.name = name;
        this.category = category;
        this.issuer = issuer;
        this.attributeType = attributeType;
    }

    public String getName()
    {
        return name;
    }

    public String getCategory()
    {
        return category;
    }

    public String getIssuer()
    {
        return issuer;
    }

    public Class<? extends DataType> getAttributeType()
    {
        return attributeType;
    }

    public boolean isSingleValue()
    {
        return multipleValues == null;
    }

    public DataType getValue()
    {
        return value;
    }

    public List<? extends DataType> getMultipleValues()
    {
        return multipleValues;
    }

    public ExpressionComponent.Type getComponentType()
    {
        return ExpressionComponent.Type.ATTRIBUTE;
    }

    public String toString()
    {
        return name;
    }
}
