/*
 * Custom function that is true only for a subject with no user name from SubjectUtils whose group
 * attributes contain args[0], matched as in subject_in_group.
 */
package com.bea.security.providers.authorization.asi.ARME.evaluator;

import com.bea.security.providers.authorization.asi.ARME.exceptions.ArmeRuntimeException;
import com.bea.security.providers.authorization.asi.ARME.exceptions.NotReadyException;
import com.jalrazo.BadParameterException;

import java.util.Map;

import javax.security.auth.Subject;

import weblogic.security.SubjectUtils;
import weblogic.security.service.ContextHandler;
import weblogic.security.spi.Resource;

/**
 * Custom function subject_is_group: whether the subject stands for the group args[0] itself: it
 * holds no user and holds that group, named as in subject_in_group.
 */
public class SubjectIsGroupEF
{
    public boolean subject_is_group(RequestHandle handle, Object[] args, Subject subject,
                                  Map roles, Resource resource, ContextHandler contextHandler)
        throws ArmeRuntimeException, BadParameterException, NotReadyException
    {
        // The user check comes first, so for a subject that has a user the group attributes are
        // never resolved.
        return SubjectUtils.getUsername(subject) == null
            && SubjectAttributeEqualsEF.isValue(handle, args[0], "SYS_SUBJECTGROUPS", "SYS_SUBJECTGROUPS_Q");
    }
}
