// Stand-in for the policy platform's FunctionEntry (outside code that cannot be had here).
package oracle.security.jps.az.common.info;

import oracle.security.jps.service.policystore.info.DataType;

/**
 * A function known to an application: built in, or custom with the class that implements it.
 */
public interface FunctionEntry
{
    String getName();

    String getFunctionClassName();

    Class<? extends DataType> getReturnType();

    boolean isBuiltInFunction();
}
