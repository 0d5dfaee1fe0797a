/*
 * Implements valid_until_dayofweek: it finds the given weekday's midnight within the current
 * Sunday-to-Saturday week and hands that bound to validUntil.
 */
package com.bea.security.providers.authorization.asi.ARME.evaluator;

import java.text.ParseException;
import java.util.Calendar;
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
     * True until the given day of this week (its full name, e.g. Friday) begins.
     */
    public boolean valid_until_dayofweek(RequestHandle handle, Object[] args, Subject subject,
                                  Map roles, Resource resource, ContextHandler contextHandler)
        throws ParseException
    {
        Calendar day = ValidUntilDateEvalFunction.parse(BoolEvaluator.ARME_DAYOFWEEK_FORMAT, args[0]);
        Calendar bound = ValidUntilDateEvalFunction.today();
        // DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7. On a Wednesday (4), Friday (6) adds 2
        // days and gives Friday 00:00, while Monday (2) subtracts 2, lands in the past and yields
        // false.
        bound.add(Calendar.DAY_OF_MONTH, day.get(Calendar.DAY_OF_WEEK) - bound.get(Calendar.DAY_OF_WEEK));
        return ValidUntilDateEvalFunction.validUntil(handle, bound.getTimeInMillis());
    }
}
