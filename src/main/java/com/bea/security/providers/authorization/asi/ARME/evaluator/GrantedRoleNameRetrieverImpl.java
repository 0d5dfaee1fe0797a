/*
 * Collects the names of the application roles for the request by combining the session's current
 * granted roles with the subject's application-role principals, then stores the names as a list
 * attribute.
 */
package com.bea.security.providers.authorization.asi.ARME.evaluator;

import com.bea.security.providers.authorization.asi.ARME.exceptions.ArmeRuntimeException;
import com.jalrazo.BadParameterException;

import java.util.ArrayList;
import java.util.List;

import javax.security.auth.Subject;

import oracle.security.jps.principals.JpsApplicationRole;

/**
 * Retrieves the names of the application roles granted in the request.
 */
public class GrantedRoleNameRetrieverImpl implements BuiltInAttributeRetriever {

    public String[] getHandledAttributeNames() {
        return new String[] {
            "sys_granted_roles"
        };
    }

    public boolean getAttributeValue(EvalSession session, String attributeName)
        throws BadParameterException, ArmeRuntimeException
    {
        // the application roles the evaluated subject carries
        List roles = new ArrayList(session.getCurrGrantedRoles());
        // The ARME subject takes precedence when the session has one; otherwise the session
        // subject is read.
        Subject subject = (session.getArmeSubject() != null) ? session.getArmeSubject() : session.getSubject();
        for (JpsApplicationRole role : subject.getPrincipals(JpsApplicationRole.class)) {
            roles.add(role.getName());
        }
        // Duplicates are kept, so a role that is both granted and held as a principal appears
        // twice. The list is never null, so store records it even when empty and returns true.
        return BuiltInAttributeRetriever.store(session, attributeName, roles);
    }
}
