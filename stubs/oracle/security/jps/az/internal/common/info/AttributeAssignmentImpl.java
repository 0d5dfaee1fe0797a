// Stand-in for the policy platform's attribute assignment (outside code that cannot be had here).
package oracle.security.jps.az.internal.common.info;

import oracle.security.jps.az.common.info.AttributeAssignment;
import oracle.security.jps.az.common.info.AttributeEntry;
import oracle.security.jps.az.common.info.Expression;
import oracle.security.jps.service.policystore.info.DataType;

/**
 * One assignment of an obligation or advice: a literal value, or the value of an expression or of
 * an attribute, with an optional category and issuer.
 */
public class AttributeAssignmentImpl<T extends DataType> implements AttributeAssignment<T>
{
    private final String name;
    private final String category;
    private final String issuer;
    private final T value;
    private final Expression expression;
    private final AttributeEntry attribute;

    /**
     * Exactly one of value, expression and attribute is normally non-null.
     */
    public AttributeAssignmentImpl(String name, String category, String issuer, T value, Expression expression,
                                   AttributeEntry attribute)
    {
        this.name = name;
        this.category = category;
        this.issuer = issuer;
        this.value = value;
        this.expression = expression;
        this.attribute = attribute;
    }

    public AttributeAssignmentImpl(String name, T value)
    {
        this(name, null, null, value, null, null);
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

    public AttributeEntry getAttribute()
    {
        return attribute;
    }

    public Expression getExpression()
    {
        return expression;
    }

    public T getValue()
    {
        return value;
    }

    public String toString()
    {
        return name + "=" + (value != null ? value : expression != null ? expression : attribute);
    }
}
