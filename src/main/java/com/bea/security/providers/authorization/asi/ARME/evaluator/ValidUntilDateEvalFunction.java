/*
 * Implements valid_until_date and holds the helpers shared by the valid_until_* functions: parse
 * reads an argument with a pattern, today gives this day's midnight, and validUntil turns a bound
 * into either true plus a rule timeout, or false.
 */
package com.bea.security.providers.authorization.asi.ARME.evaluator;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Logger;

import javax.security.auth.Subject;

import oracle.security.jps.internal.policystore.OESLogger;

import weblogic.security.service.ContextHandler;
import weblogic.security.spi.Resource;

/**
 * Custom function valid_until_date: true before the given date, and the rule's result stays valid
 * until then.
 */
public class ValidUntilDateEvalFunction
{
    private static Logger LOGGER = OESLogger.getLogger(OESLogger.ATZ_PROVIDER, ValidUntilDateEvalFunction.class);

    /**
     * True while now is before the given date.
     */
    public boolean valid_until_date(RequestHandle handle, Object[] args, Subject subject,
                                  Map roles, Resource resource, ContextHandler contextHandler)
    {
        // The date is parsed with the default locale, and a null result means the text was not a
        // date, which becomes an IllegalArgumentException.
        Date date = BoolEvaluator.parseDate(args[0].toString(), Locale.getDefault(), LOGGER);
        if (date == null)
        {
            throw new IllegalArgumentException("Invalid date " + args[0]);
        }
        return validUntil(handle, date.getTime());
    }

    /**
     * True while now is before the bound (milliseconds since the epoch); the rule's result then
     * stays valid until the bound.
     */
    static boolean validUntil(RequestHandle handle, long bound)
    {
        // E.g. a bound 90 s ahead gives remaining = 90000, which becomes the rule timeout.
        long remaining = bound - System.currentTimeMillis();
        // At or past the bound the result is false and the timeout is left untouched.
        if (remaining <= 0)
        {
            return false;
        }
        ((EvalSession) handle).setRuleTimeout(remaining);
        return true;
    }

    /**
     * The argument read with the pattern.
     */
    static Calendar parse(String pattern, Object arg) throws ParseException
    {
        Calendar parsed = Calendar.getInstance();
        // A new SimpleDateFormat on each call avoids sharing a formatter, which is not
        // thread-safe; fields the pattern lacks take the formatter's defaults, so callers read
        // only the fields their pattern sets.
        parsed.setTime(new SimpleDateFormat(pattern).parse(arg.toString().trim()));
        return parsed;
    }

    /**
     * Today at midnight.
     */
    static Calendar today()
    {
        Calendar today = Calendar.getInstance();
        // All four time fields are cleared so that bounds built on this start exactly at midnight
        // in the default time zone.
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        return today;
    }
}
