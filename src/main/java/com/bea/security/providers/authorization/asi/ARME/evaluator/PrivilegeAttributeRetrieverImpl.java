/*
 * Reads the privilege from the session's extended context access element and stores it under the
 * requested name, with Text.ASI_PRIV_PREFIX added for the qualified form.
 */
package com.bea.security.providers.authorization.asi.ARME.evaluator;

import com.bea.security.providers.authorization.asi.ARME.exceptions.ArmeRuntimeException;
import com.bea.security.providers.authorization.asi.Text;
import com.jalrazo.BadParameterException;

/**
 * Retrieves the requested privilege, plain and qualified.
 */
public class PrivilegeAttributeRetrieverImpl implements BuiltInAttributeRetriever {

    public String[] getHandledAttributeNames() {
        return new String[] {
            "SYS_PRIV",
            "SYS_PRIV_Q"
        };
    }

    public boolean getAttributeValue(EvalSession session, String attributeName)
        throws BadParameterException, ArmeRuntimeException
    {
        String privilege = session.getExtendedContext().getAccessElement().getPrivilege();
        // Only the suffix "_Q" is checked, so SYS_PRIV_Q gets the prefix and SYS_PRIV gets the
        // bare privilege. The result of store is returned.
        return BuiltInAttributeRetriever.store(session, attributeName,
            attributeName.endsWith("_Q") ? Text.ASI_PRIV_PREFIX + privilege : privilege);
    }
}
