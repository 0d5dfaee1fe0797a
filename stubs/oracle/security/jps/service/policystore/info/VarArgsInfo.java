// Stand-in for the policy platform's VarArgsInfo (outside code that cannot be had here).
package oracle.security.jps.service.policystore.info;

/**
 * How a built-in function with a variable number of arguments takes the arguments after its
 * fixed ones: up to maxInputParams arguments in all, each of the given value type.
 */
public class VarArgsInfo
{
    private int maxInputParams;
    private Class<? extends DataType> typeOfParams;

    public VarArgsInfo(int maxInputParams, Class<? extends DataType> typeOfParams)
    {
        this.maxInputParams = maxInputParams;
        this.typeOfParams = typeOfParams;
    }

    public int getMaxInputParams()
    {
        return maxInputParams;
    }

    public Class<? extends DataType> getTypeOfParams()
    {
        return typeOfParams;
    }
}
