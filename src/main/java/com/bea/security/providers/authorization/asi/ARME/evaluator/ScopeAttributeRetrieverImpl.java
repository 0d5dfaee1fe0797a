/*
 * Resolves the request's scope attribute. It asks ArmeUtility.getScope with the engine's
 * deployment parent and the session's resource name, then stores the answer on the session.
 */
package com.bea.security.providers.authorization.asi.ARME.evaluator;

import com.bea.security.providers.authorization.asi.ARME.common.ArmeUtility;
import com.bea.security.providers.authorization.asi.ARME.engine.ARME;
import com.bea.security.providers.authorization.asi.ARME.exceptions.ArmeRuntimeException;
import com.jalrazo.BadParameterException;

/**
 * Retrieves the scope of the request (sys_scope); null or "-1" means no scope.
 */
public class ScopeAttributeRetrieverImpl implements BuiltInAttributeRetriever {

    public String[] getHandledAttributeNames() {
        return new String[] {
            "sys_scope"
        };
    }

    public boolean getAttributeValue(EvalSession session, String attributeName)
        throws BadParameterException, ArmeRuntimeException
    {
        // the application scope of the requested object; "-1" when there is none
        String scope = ArmeUtility.getScope(ARME.getInstance().getDeploymentParent(), session.getResourceName());
        // A null scope is stored as "-1", so conditions on sys_scope read that marker rather than
        // a null. The scope is computed again on every lookup.
        return BuiltInAttributeRetriever.store(session, attributeName, (scope == null) ? "-1" : scope);
    }
}
