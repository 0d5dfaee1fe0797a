// Stand-in for the policy platform's function entry (outside code that cannot be had here).
package oracle.security.jps.az.internal.common.info;

import oracle.security.jps.az.common.info.FunctionEntry;
import oracle.security.jps.service.policystore.info.DataType;

/**
 * A function: built in (no class name) or custom, implemented by the named class.
 */
public class FunctionEntryImpl implements FunctionEntry
{
    private final String name;
    private final String functionClassName;
    private final Class<? extends DataType> returnType;

    public FunctionEntryImpl(String name, String functionClassName, Class<? extends DataType> returnType)
    {
        this.name = name;
        this.functionClassName = functionClassName;
        this.returnType = returnType;
    }

    public String getName()
    {
        return name;
    }

    public String getFunctionClassName()
    {
        return functionClassName;
    }

    public Class<? extends DataType> getReturnType()
    {
        return returnType;
    }

    public boolean isBuiltInFunction()
    {
        return functionClassName == null;
    }

    public String toString()
    {
        return name;
    }
}
