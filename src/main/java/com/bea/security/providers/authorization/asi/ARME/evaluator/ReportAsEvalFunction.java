/*
 * Custom function that hands one named value back to the caller. It casts the request handle to
 * EvalSession and appends args[1] under the name args[0].toString(), always answering true so the
 * condition holds.
 */
package com.bea.security.providers.authorization.asi.ARME.evaluator;

import java.util.Map;

import javax.security.auth.Subject;

import weblogic.security.service.ContextHandler;
import weblogic.security.spi.Resource;

/**
 * Custom function "report_as": reports a value back to the caller under a given name.
 */
public class ReportAsEvalFunction
{
    /**
     * True; the value args[1] is appended to the current evaluation result under the name args[0].
     */
    public boolean report_as(RequestHandle handle, Object[] args, Subject subject,
                                  Map roles, Resource resource, ContextHandler contextHandler)
    {
        ((EvalSession) handle).appendReturnData(args[0].toString(), args[1]);
        return true;
    }
}
