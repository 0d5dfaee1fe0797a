package com.bea.security.providers.authorization.asi.ARME.evaluator;

import java.util.Map;

import javax.security.auth.Subject;

import weblogic.security.service.ContextHandler;
import weblogic.security.spi.Resource;

/**
 * Custom function report_obligation, run by BoolEvaluator for each obligation of a policy whose
 * condition is true.
 */
public class ReportObligationEvaluationFunctionImpl
{
    /**
     * True; records the obligation named by args[0] in the session (EvalSession.addEvalObligation).
     */
    public boolean report_obligation(RequestHandle handle, Object[] args, Subject subject,
                                  Map roles, Resource resource, ContextHandler contextHandler)
    {
        throw new UnsupportedOperationException("unwritten");
    }
}
