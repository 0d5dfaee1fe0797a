/*
 * A custom function that compares args[0] with the request's privilege after both pass through
 * Normalize.normalizeRoleName. The subject, roles, resource and context arguments are not used.
 */
package com.bea.security.providers.authorization.asi.ARME.evaluator;

import com.jalrazo.util.Normalize;

import java.util.Map;

import javax.security.auth.Subject;

import weblogic.security.service.ContextHandler;
import weblogic.security.spi.Resource;

/**
 * Custom function action_is_role: whether the requested action names the role args[0], given by
 * its name or qualified ("//role/admin"); both are compared as normalized role names.
 */
public class ActionIsRoleEF
{
    public boolean action_is_role(RequestHandle handle, Object[] args, Subject subject,
                                  Map roles, Resource resource, ContextHandler contextHandler)
    {
        // handle must be an EvalSession, or the cast throws ClassCastException.
        String action = ((EvalSession) handle).getExtendedContext().getAccessElement().getPrivilege();
        // args[0] is read through toString, so a null first argument throws NullPointerException.
        return Normalize.normalizeRoleName(args[0].toString()).equals(Normalize.normalizeRoleName(action));
    }
}
