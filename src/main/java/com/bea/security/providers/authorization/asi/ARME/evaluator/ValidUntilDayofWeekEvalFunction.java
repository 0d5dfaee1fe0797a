package com.bea.security.providers.authorization.asi.ARME.evaluator;

import java.util.Map;

import javax.security.auth.Subject;

import weblogic.security.service.ContextHandler;
import weblogic.security.spi.Resource;

/**
 * Custom function valid_until_dayofweek: true until the given day of the week, and the rule's
 * result stays valid until then.
 */
public class ValidUntilDayofWeekEvalFunction
{
    /**
     * True until the given day of the week.
     */
    public boolean valid_until_dayofweek(RequestHandle handle, Object[] args, Subject subject,
                                  Map roles, Resource resource, ContextHandler contextHandler)
    {
        throw new UnsupportedOperationException("unwritten");
    }
}
