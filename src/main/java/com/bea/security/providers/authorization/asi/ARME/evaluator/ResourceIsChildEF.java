/*
 * Custom function that tests whether the requested resource sits below a given resource. It
 * compares by string prefix against both the in-application name and the qualified name.
 */
package com.bea.security.providers.authorization.asi.ARME.evaluator;

import com.bea.security.providers.authorization.asi.Text;

import java.util.Map;

import javax.security.auth.Subject;

import weblogic.security.service.ContextHandler;
import weblogic.security.spi.Resource;

/**
 * Custom function resource_is_child: whether the requested resource lies below the resource
 * args[0], named within its application as SYS_OBJ_REL gives it ("folder" for "folder/report") or
 * qualified as SYS_OBJ_Q gives it.
 */
public class ResourceIsChildEF
{
    public boolean resource_is_child(RequestHandle handle, Object[] args, Subject subject,
                                  Map roles, Resource resource, ContextHandler contextHandler)
    {
        // Because ASI_OBJ_DELIM is appended, only names that continue with the delimiter right
        // after args[0] match. A resource whose name equals args[0] is therefore not its own
        // child.
        return isBelow((EvalSession) handle, args[0] + Text.ASI_OBJ_DELIM);
    }

    /**
     * Whether the requested resource's name within its application or its qualified name starts
     * with the prefix.
     */
    static boolean isBelow(EvalSession session, String prefix)
    {
        return session.getExtendedContext().getAccessElement().getResource().startsWith(prefix)
            || session.getResourceName().startsWith(prefix);
    }
}
