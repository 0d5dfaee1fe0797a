package com.bea.security.providers.authorization.asi.ARME.evaluator;

import java.util.Map;

import javax.security.auth.Subject;

import weblogic.security.service.ContextHandler;
import weblogic.security.spi.Resource;

/**
 * Custom function valid_until_month: true until the given month, and the rule's result stays valid
 * until then.
 */
public class ValidUntilMonthEvalFunction
{
    /**
     * True until the given month.
     */
    public boolean valid_until_month(RequestHandle handle, Object[] args, Subject subject,
                                  Map roles, Resource resource, ContextHandler contextHandler)
    {
        throw new UnsupportedOperationException("unwritten");
    }
}
