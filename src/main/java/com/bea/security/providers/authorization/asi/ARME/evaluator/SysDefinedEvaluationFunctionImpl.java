/*
 * Implements the sys_defined custom function: it asks SubjectAttributeEqualsEF.values for the
 * attribute named by the first argument and reports whether any result came back.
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
 * Custom function sys_defined: whether the request defines the attribute named by args[0], that
 * is, the request handle resolves it to a value.
 */
public class SysDefinedEvaluationFunctionImpl
{
    public boolean sys_defined(RequestHandle handle, Object[] args, Subject subject,
                                  Map roles, Resource resource, ContextHandler contextHandler)
        throws ArmeRuntimeException, BadParameterException, NotReadyException
    {
        // A null result means undefined and any non-null result counts as defined; exceptions from
        // values propagate unchanged.
        return SubjectAttributeEqualsEF.values(handle, args[0].toString()) != null;
    }
}
