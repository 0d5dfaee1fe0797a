/*
 * Custom function that checks group membership by testing args[0] against the group lists in
 * SYS_SUBJECTGROUPS and SYS_SUBJECTGROUPS_Q. Plain and qualified group names both work.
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
 * Custom function subject_in_group: whether the subject is a member of the group args[0], named as
 * SYS_SUBJECTGROUPS ("staff") or SYS_SUBJECTGROUPS_Q ("//sgrp/dir/staff/") gives it.
 */
public class SubjectInGroupEF
{
    public boolean subject_in_group(RequestHandle handle, Object[] args, Subject subject,
                                  Map roles, Resource resource, ContextHandler contextHandler)
        throws ArmeRuntimeException, BadParameterException, NotReadyException
    {
        // Matching is exact and case-sensitive on the stored entries. Unresolvable attributes
        // yield false rather than an exception.
        return SubjectAttributeEqualsEF.isValue(handle, args[0], "SYS_SUBJECTGROUPS", "SYS_SUBJECTGROUPS_Q");
    }
}
