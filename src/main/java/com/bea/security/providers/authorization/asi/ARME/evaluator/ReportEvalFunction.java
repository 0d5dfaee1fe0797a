package com.bea.security.providers.authorization.asi.ARME.evaluator;

import java.util.Map;

import javax.security.auth.Subject;

import weblogic.security.service.ContextHandler;
import weblogic.security.spi.Resource;

/**
 * Custom function "report": reports the named attributes back to the caller with the rule's result.
 */
public class ReportEvalFunction
{
    /**
     * True; each argument names an attribute that goes into the current evaluation result.
     */
    public boolean report(RequestHandle handle, Object[] args, Subject subject,
                                  Map roles, Resource resource, ContextHandler contextHandler)
    {
        throw new UnsupportedOperationException("unwritten");
    }
}
