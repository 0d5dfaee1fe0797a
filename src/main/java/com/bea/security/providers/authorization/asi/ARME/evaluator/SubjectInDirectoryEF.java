/*
 * Custom function that checks the subject's directory by testing args[0] against the values of
 * SYS_DIR and then SYS_DIR_Q. Either the plain or the qualified directory name therefore matches.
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
 * Custom function subject_in_directory: whether the subject's user belongs to the directory
 * args[0], named as SYS_DIR ("dir") or SYS_DIR_Q ("//dir/dir") gives it.
 */
public class SubjectInDirectoryEF
{
    public boolean subject_in_directory(RequestHandle handle, Object[] args, Subject subject,
                                  Map roles, Resource resource, ContextHandler contextHandler)
        throws ArmeRuntimeException, BadParameterException, NotReadyException
    {
        // An attribute that cannot be resolved counts as no match here, rather than raising a
        // missing-attribute error.
        return SubjectAttributeEqualsEF.isValue(handle, args[0], "SYS_DIR", "SYS_DIR_Q");
    }
}
