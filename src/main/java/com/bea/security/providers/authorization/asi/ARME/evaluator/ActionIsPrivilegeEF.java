/*
 * A custom policy function that uses only the handle and args[0]. It delegates to
 * SubjectAttributeEqualsEF.isValue with the SYS_PRIV and SYS_PRIV_Q attribute names, so either
 * naming form of the privilege can match.
 */
package com.bea.security.providers.authorization.asi.ARME.evaluator;

import com.bea.security.providers.authorization.asi.ARME.exceptions.ArmeRuntimeException;
import com.bea.security.providers.authorization.asi.ARME.exceptions.NotReadyException;
import com.jalrazo.BadParameterException;

import java.util.Map;

import javax.security.auth.Subject;

import weblogic.security.service.ContextHandler;
import weblogic.security.spi.Resource;

/**
 * Custom function action_is_privilege: whether the requested action is the privilege args[0],
 * named as SYS_PRIV ("read") or SYS_PRIV_Q ("//priv/read") gives it.
 */
public class ActionIsPrivilegeEF
{
    public boolean action_is_privilege(RequestHandle handle, Object[] args, Subject subject,
                                  Map roles, Resource resource, ContextHandler contextHandler)
        throws ArmeRuntimeException, BadParameterException, NotReadyException
    {
        // args needs at least one element; an empty array throws ArrayIndexOutOfBoundsException.
        return SubjectAttributeEqualsEF.isValue(handle, args[0], "SYS_PRIV", "SYS_PRIV_Q");
    }
}
