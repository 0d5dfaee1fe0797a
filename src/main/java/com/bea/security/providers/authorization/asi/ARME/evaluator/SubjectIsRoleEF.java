/*
 * Custom function that gathers role names from two sources: the sys_granted_roles attribute and
 * the SecurityRole values of the role map handed in. It compares each name, after
 * Normalize.normalizeRoleName, with the normalised args[0].
 */
package com.bea.security.providers.authorization.asi.ARME.evaluator;

import com.bea.security.providers.authorization.asi.ARME.exceptions.ArmeRuntimeException;
import com.bea.security.providers.authorization.asi.ARME.exceptions.NotReadyException;
import com.jalrazo.BadParameterException;
import com.jalrazo.util.Normalize;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.security.auth.Subject;

import weblogic.security.service.ContextHandler;
import weblogic.security.service.SecurityRole;
import weblogic.security.spi.Resource;

/**
 * Custom function subject_is_role: whether the subject holds the role args[0], given by its name
 * or qualified ("//role/admin"): a role of the role map the host handed in, or an application role
 * granted to the subject in this request (sys_granted_roles).
 */
public class SubjectIsRoleEF
{
    public boolean subject_is_role(RequestHandle handle, Object[] args, Subject subject,
                                  Map roles, Resource resource, ContextHandler contextHandler)
        throws ArmeRuntimeException, BadParameterException, NotReadyException
    {
        // Granted roles come first in the list. Only the role map's values are added, so its keys
        // are never consulted.
        List names = new ArrayList(SubjectAttributeEqualsEF.values(handle, "sys_granted_roles"));
        if (roles != null)
        {
            for (Object role : roles.values())
            {
                // Every value of the map is cast to SecurityRole, and only its name is kept.
                names.add(((SecurityRole) role).getName());
            }
        }
        String role = Normalize.normalizeRoleName(args[0].toString());
        for (Object name : names)
        {
            // Both sides go through normalizeRoleName, so names compare in normalised form. The
            // first equal name ends the search.
            if (role.equals(Normalize.normalizeRoleName(name.toString())))
            {
                return true;
            }
        }
        return false;
    }
}
