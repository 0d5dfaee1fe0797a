/*
 * Collects the names of every principal in the session's incoming principals into a set, then
 * checks that each argument is one of those names. The handle must be an EvalSession, or the cast
 * fails. The subject, roles, resource and context handler are not read.
 */
package com.bea.security.providers.authorization.asi.ARME.evaluator;

import java.security.Principal;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.security.auth.Subject;

import weblogic.security.service.ContextHandler;
import weblogic.security.spi.Resource;

/**
 * Custom function match_principals: whether the request holds a principal of each name the
 * arguments give: the subject's user and groups, and the application roles granted to it in this
 * request. With no argument there is nothing to match, and it is false.
 */
public class MatchPrincipalsEvalFunction
{
    public boolean match_principals(RequestHandle handle, Object[] args, Subject subject,
                                  Map roles, Resource resource, ContextHandler contextHandler)
    {
        Set names = new HashSet();
        for (Principal principal : ((EvalSession) handle).getIncomingPrincipals())
        {
            names.add(principal.getName());
        }
        // containsAll compares with equals, so an argument matches only a String equal to a
        // principal name. For example, args {"a", "a"} against names {"a", "b"} gives true,
        // because duplicates count once.
        return args.length > 0 && names.containsAll(Arrays.asList(args));
    }
}
