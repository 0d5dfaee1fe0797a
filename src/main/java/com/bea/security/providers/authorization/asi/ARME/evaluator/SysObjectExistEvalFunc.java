/*
 * Implements sys_object_exist by looking up a resource by name in the session's application
 * policy, with the resource type taken from the current access element; whether the lookup throws,
 * not what it returns, decides the answer.
 */
package com.bea.security.providers.authorization.asi.ARME.evaluator;

import java.util.Map;

import javax.security.auth.Subject;

import oracle.security.jps.service.policystore.PolicyObjectNotFoundException;
import oracle.security.jps.service.policystore.PolicyStoreException;

import weblogic.security.service.ContextHandler;
import weblogic.security.spi.Resource;

/**
 * Custom function sys_object_exist: whether the application holds a resource named args[0] of the
 * requested resource's type.
 */
public class SysObjectExistEvalFunc
{
    public boolean sys_object_exist(RequestHandle handle, Object[] args, Subject subject,
                                  Map roles, Resource resource, ContextHandler contextHandler)
        throws PolicyStoreException
    {
        // The handle must be an EvalSession; any other kind fails with ClassCastException.
        EvalSession session = (EvalSession) handle;
        try
        {
            session.getAppPolicy().getRuntimeResourceManager().getResource(args[0].toString(),
                session.getExtendedContext().getAccessElement().getResourceType());
            return true;
        }
        catch (PolicyObjectNotFoundException e)
        {
            // Only a not-found outcome becomes false; other PolicyStoreException failures
            // propagate to the caller.
            return false;
        }
    }
}
