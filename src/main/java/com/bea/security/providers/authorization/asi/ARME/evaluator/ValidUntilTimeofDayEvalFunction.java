package com.bea.security.providers.authorization.asi.ARME.evaluator;

import java.util.Map;

import javax.security.auth.Subject;

import weblogic.security.service.ContextHandler;
import weblogic.security.spi.Resource;

/**
 * Custom function valid_until_timeofday (policy name VALID_UNTIL_TIME): true before the given time
 * of day, and the rule's result stays valid until then.
 */
public class ValidUntilTimeofDayEvalFunction
{
    /**
     * True while now is before the given time of day.
     */
    public boolean valid_until_timeofday(RequestHandle handle, Object[] args, Subject subject,
                                  Map roles, Resource resource, ContextHandler contextHandler)
    {
        throw new UnsupportedOperationException("unwritten");
    }
}
