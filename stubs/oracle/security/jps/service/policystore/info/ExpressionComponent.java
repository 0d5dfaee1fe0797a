// Stand-in for the policy platform's ExpressionComponent (outside code that cannot be had here).
package oracle.security.jps.service.policystore.info;

/**
 * One part of a rule condition: a nested expression, a literal value or list, a function
 * reference or an attribute.
 */
public interface ExpressionComponent
{
    /**
     * The kinds of component.
     */
    enum Type
    {
        EXPRESSION, LITERAL_VALUE, FUNCTION_ELEMENT, LITERAL_LIST, ATTRIBUTE, BUILTIN_ATTRIBUTES, ATTRIBUTE_DESIGNATOR
    }

    Type getComponentType();
}
