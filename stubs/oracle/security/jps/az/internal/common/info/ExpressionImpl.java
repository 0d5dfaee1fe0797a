// Stand-in for the policy platform's expression (outside code that cannot be had here).
package oracle.security.jps.az.internal.common.info;

import java.util.ArrayList;
import java.util.List;

import oracle.security.jps.az.common.info.Expression;
import oracle.security.jps.az.common.info.FunctionEntry;
import oracle.security.jps.az.common.info.RuleExpressionEntry;
import oracle.security.jps.service.policystore.info.ExpressionComponent;
import oracle.security.jps.service.policystore.info.OpssBoolean;

/**
 * A function applied to its components. It is also a rule condition whose top component is
 * itself.
 */
public class ExpressionImpl implements Expression, RuleExpressionEntry<OpssBoolean>
{
    private final FunctionEntry function;
    private final List<ExpressionComponent> components;

    public ExpressionImpl(FunctionEntry function, List<? extends ExpressionComponent> components)
    {
        this.function = function;
        this.components = new ArrayList<ExpressionComponent>(components);
    }

    public FunctionEntry getFunctionEntry()
    {
        return function;
    }

    public List<ExpressionComponent> getExpressionComponents()
    {
        return components;
    }

    public ExpressionComponent.Type getComponentType()
    {
        return ExpressionComponent.Type.EXPRESSION;
    }

    public ExpressionComponent getExpressionComp()
    {
        return this;
    }

    public String toString()
    {
        return function.getName() + components;
    }
}
