/*
 * Implements valid_until_timeofday by copying the parsed hour, minute and second onto today's
 * midnight, then letting validUntil compare that bound with now.
 */
package com.bea.security.providers.authorization.asi.ARME.evaluator;

import java.text.ParseException;
import java.util.Calendar;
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
     * True while now is before the given time of day (HH:mm:ss).
     */
    public boolean valid_until_timeofday(RequestHandle handle, Object[] args, Subject subject,
                                  Map roles, Resource resource, ContextHandler contextHandler)
        throws ParseException
    {
        // Only the hour, minute and second of the parsed calendar are used.
        Calendar time = ValidUntilDateEvalFunction.parse(BoolEvaluator.ARME_TIME_OF_DAY_FORMAT, args[0]);
        Calendar bound = ValidUntilDateEvalFunction.today();
        // Milliseconds stay 0 from today(). E.g. at 14:00, an argument of 17:30:00 gives a timeout
        // of 3.5 h, 12600000 ms, and 09:00:00 gives false.
        bound.set(Calendar.HOUR_OF_DAY, time.get(Calendar.HOUR_OF_DAY));
        bound.set(Calendar.MINUTE, time.get(Calendar.MINUTE));
        bound.set(Calendar.SECOND, time.get(Calendar.SECOND));
        return ValidUntilDateEvalFunction.validUntil(handle, bound.getTimeInMillis());
    }
}
