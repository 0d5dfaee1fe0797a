package com.bea.security.providers.authorization.asi.ARME.evaluator;

import com.bea.security.providers.authorization.asi.Text;

import java.util.Map;

import javax.security.auth.Subject;

import weblogic.security.SubjectUtils;
import weblogic.security.service.ContextHandler;
import weblogic.security.spi.Resource;

/**
 * Custom function subject_in_group: whether the subject is a member of the group args[0], named as
 * SYS_SUBJECTGROUPS ("staff") or SYS_SUBJECTGROUPS_Q ("//sgrp/dir/staff/") gives it.
 */
public class SubjectInGroupEF
{
    public boolean subject_in_group(RequestHandle handle, Object[] args, Subject subject,
                                  Map roles, Resource resource, ContextHandler contextHandler)
    {
        return isMember((EvalSession) handle, subject, args[0]);
    }

    /**
     * Whether the group, plain or qualified with the user's directory, is one of the subject's
     * groups.
     */
    static boolean isMember(EvalSession session, Subject subject, Object group)
    {
        for (Object held : SubjectUtils.getGroupNames(subject))
        {
            if (group.equals(held) || group.equals(Text.ASI_GROUP_PREFIX + session.getUserDir()
                                                   + Text.ASI_USER_DELIM + held + Text.ASI_USER_DELIM))
            {
                return true;
            }
        }
        return false;
    }
}
