// Stand-in for the policy platform's ValueCollection (outside code that cannot be had here).
package oracle.security.jps.service.policystore.info;

import java.util.List;

/**
 * A literal list of values of one type: a bag, or a set when it holds no duplicates.
 */
public class ValueCollection implements ExpressionComponent
{
    private boolean set;
    private List<? extends DataType> values;

    public ValueCollection()
    {
    }

    public ValueCollection(boolean isSet)
    {
        this.set = isSet;
    }

    public boolean isSet()
    {
        return set;
    }

    public List<? extends DataType> getValues()
    {
        return values;
    }

    /**
     * The same list as getValues().
     */
    public List<? extends DataType> getValue()
    {
        return values;
    }

    public void setValues(List<? extends DataType> values)
    {
        this.values = values;
    }

    /**
     * The type of the values held, taken from the first one; null when there are none.
     */
    public DataType.TYPE getTypeOfCollection()
    {
        if (values != null)
        {
            for (DataType value : values)
            {
                if (value != null)
                {
                    return value.getType();
                }
            }
        }
        return null;
    }

    public ExpressionComponent.Type getComponentType()
    {
        return ExpressionComponent.Type.LITERAL_LIST;
    }
}
