/*
 * Implements valid_until_month: the bound is midnight on the 1st of the given month in the current
 * year, and validUntil decides the result.
 */
package com.bea.security.providers.authorization.asi.ARME.evaluator;

import java.text.ParseException;
import java.util.Calendar;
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
     * True until the given month of this year (its full name, e.g. March) begins.
     */
    public boolean valid_until_month(RequestHandle handle, Object[] args, Subject subject,
                                  Map roles, Resource resource, ContextHandler contextHandler)
        throws ParseException
    {
        Calendar month = ValidUntilDateEvalFunction.parse(BoolEvaluator.ARME_MONTH_FORMAT, args[0]);
        Calendar bound = ValidUntilDateEvalFunction.today();
        // The day is set to 1 before the month so that a date such as the 31st cannot roll over
        // into the next month when a shorter month is set.
        bound.set(Calendar.DAY_OF_MONTH, 1);
        // E.g. on 15 May, October gives 1 October, while March or May itself gives false.
        bound.set(Calendar.MONTH, month.get(Calendar.MONTH));
        return ValidUntilDateEvalFunction.validUntil(handle, bound.getTimeInMillis());
    }
}
