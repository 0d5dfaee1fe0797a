package com.bea.security.providers.authorization.asi.ARME.evaluator;

import java.util.Map;

import javax.security.auth.Subject;

import weblogic.security.service.ContextHandler;
import weblogic.security.spi.Resource;

/**
 * Custom function valid_until_date: true before the given date, and the rule's result stays valid
 * until then.
 */
public class ValidUntilDateEvalFunction
{
    /**
     * True while now is before the given date.
     */
    public boolean valid_until_date(RequestHandle handle, Object[] args, Subject subject,
                                  Map roles, Resource resource, ContextHandler contextHandler)
    {
        throw new UnsupportedOperationException("unwritten");
    }
}
