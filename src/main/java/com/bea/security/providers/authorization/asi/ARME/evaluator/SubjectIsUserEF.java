/*
 * Custom function that matches args[0] against the user as SYS_USER or SYS_USER_Q give it. Failing
 * that, it matches against the long user name UserUtils builds from the session's user id.
 */
package com.bea.security.providers.authorization.asi.ARME.evaluator;

import com.bea.security.providers.authorization.asi.ARME.exceptions.ArmeRuntimeException;
import com.bea.security.providers.authorization.asi.ARME.exceptions.NotReadyException;
import com.jalrazo.BadParameterException;

import com.bea.security.providers.utils.UserUtils;

import java.util.Map;

import javax.security.auth.Subject;

import weblogic.security.service.ContextHandler;
import weblogic.security.spi.Resource;

/**
 * Custom function subject_is_user: whether the subject is the user args[0], named as SYS_USER
 * ("alice"), SYS_USER_Q ("//user/dir/alice/") or UserUtils' long name gives it.
 */
public class SubjectIsUserEF
{
    public boolean subject_is_user(RequestHandle handle, Object[] args, Subject subject,
                                  Map roles, Resource resource, ContextHandler contextHandler)
        throws ArmeRuntimeException, BadParameterException, NotReadyException
    {
        String user = ((EvalSession) handle).getUserId();
        // The long-name test runs only when the attribute test fails and the session has a user
        // id. args[0] is compared with equals, so it must be an equal String.
        return SubjectAttributeEqualsEF.isValue(handle, args[0], "SYS_USER", "SYS_USER_Q")
            || (user != null && args[0].equals(UserUtils.GetInstance().makeLongUserName(user)));
    }
}
