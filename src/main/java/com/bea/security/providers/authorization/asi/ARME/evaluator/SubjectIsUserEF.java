package com.bea.security.providers.authorization.asi.ARME.evaluator;

import com.bea.security.providers.authorization.asi.Text;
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
    {
        EvalSession session = (EvalSession) handle;
        String user = session.getUserId();
        return user != null && (args[0].equals(user)
            || args[0].equals(Text.ASI_USER_PREFIX + session.getUserDir() + Text.ASI_USER_DELIM + user + Text.ASI_USER_DELIM)
            || args[0].equals(UserUtils.GetInstance().makeLongUserName(user)));
    }
}
