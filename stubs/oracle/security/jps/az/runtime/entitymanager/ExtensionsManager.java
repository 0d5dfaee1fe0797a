// Stand-in for the policy platform's ExtensionsManager (outside code that cannot be had here).
package oracle.security.jps.az.runtime.entitymanager;

import com.bea.security.quark.Declaration;
import com.bea.security.quark.SymbolTable;

import oracle.security.jps.az.common.info.AttributeEntry;
import oracle.security.jps.az.common.info.FunctionEntry;
import oracle.security.jps.service.policystore.PolicyStoreException;

/**
 * The attributes, functions and declarations an application defines.
 */
public interface ExtensionsManager
{
    SymbolTable getSymbolTable();

    /**
     * The function of that name, or null.
     */
    FunctionEntry getFunction(String name);

    /**
     * The declaration of that name, or null.
     */
    Declaration getDeclaration(String name);

    /**
     * The attribute of that name, or null.
     */
    AttributeEntry getAttribute(String name) throws PolicyStoreException;
}
