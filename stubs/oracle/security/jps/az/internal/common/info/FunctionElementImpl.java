// Stand-in for the policy platform's function element (outside code that cannot be had here).
package oracle.security.jps.az.internal.common.info;

import oracle.security.jps.az.common.info.FunctionElement;
import oracle.security.jps.service.policystore.info.ExpressionComponent;

/**
 * A function passed by name as an argument.
 */
public class FunctionElementImpl implements FunctionElement
{
    private final String functionName;

    public FunctionElementImpl(String functionName)
    {
        this.functionName = functionName;
    }

    public String getFunctionName()
    {
        return functionName;
    }

    public ExpressionComponent.Type getComponentType()
    {
        return ExpressionComponent.Type.FUNCTION_ELEMENT;
    }

    public String toString()
    {
        return functionName;
    }
}
