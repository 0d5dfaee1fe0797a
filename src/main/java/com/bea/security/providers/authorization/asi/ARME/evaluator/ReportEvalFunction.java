/*
 * Custom function that marks attributes to be returned with the result. Each argument's text is
 * passed to EvalSession.returnAttribute on the session behind the request handle, and the answer
 * is always true, so reporting never changes the condition's outcome.
 */
package com.bea.security.providers.authorization.asi.ARME.evaluator;

import com.bea.security.providers.authorization.asi.ARME.exceptions.ArmeRuntimeException;
import com.bea.security.providers.authorization.asi.ARME.exceptions.CredvarException;
import com.bea.security.providers.authorization.asi.ARME.exceptions.NotReadyException;
import com.jalrazo.BadParameterException;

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
        throws ArmeRuntimeException, BadParameterException, CredvarException, NotReadyException
    {
        // With no arguments nothing is reported. An exception from returnAttribute on one name
        // stops the loop, and the names before it stay recorded.
        for (Object name : args)
        {
            ((EvalSession) handle).returnAttribute(name.toString());
        }
        return true;
    }
}
