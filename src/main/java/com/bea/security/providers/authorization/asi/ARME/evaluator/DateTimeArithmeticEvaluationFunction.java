/*
 * Performs date and date-time arithmetic for policy built-ins. It adds a day-time or year-month
 * duration to a date-time, or subtracts one from it, and adds or subtracts a year-month duration
 * on a date. evaluate rejects a null name or argument array, checks the arguments against the
 * handler's declared parameters, maps the name to an enum constant, and then folds the operation
 * and the duration's negative flag into one sign. Day-time durations are applied as exact
 * milliseconds plus a separately carried nanosecond fraction, and year-month durations go through
 * a GregorianCalendar. Each result keeps the input's time zone name if it has one, and otherwise
 * its UTC offset.
 */
package com.bea.security.providers.authorization.asi.ARME.evaluator;

import com.bea.security.providers.authorization.asi.ARME.exceptions.ArmeBoolEvalInternalException;
import com.bea.security.providers.authorization.asi.ARME.exceptions.ArmeRuntimeException;
import com.jalrazo.BadParameterException;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.security.jps.internal.policystore.OESLogger;
import oracle.security.jps.service.policystore.info.BuiltInFunctionsHandler;
import oracle.security.jps.service.policystore.info.DataType;
import oracle.security.jps.service.policystore.info.FunctionEntry;
import oracle.security.jps.service.policystore.info.OpssDate;
import oracle.security.jps.service.policystore.info.OpssDateTime;
import oracle.security.jps.service.policystore.info.OpssDayTimeDuration;
import oracle.security.jps.service.policystore.info.OpssYearMonthDuration;
import oracle.security.jps.service.policystore.info.VarArgsInfo;
import oracle.security.jps.service.policystore.info.common.InvalidArgumentException;
import oracle.security.jps.util.JpsBundle;
import oracle.security.jps.util.JpsBundleType;

public class DateTimeArithmeticEvaluationFunction extends BaseEvaluationFunction implements BuiltInEvaluationFunction {
  private static Logger LOGGER = OESLogger.getLogger(OESLogger.ATZ_PROVIDER, DateTimeArithmeticEvaluationFunction.class);
  private static final JpsBundle BUNDLE = JpsBundle.getResourceBundle(JpsBundleType.POLICYSTORE);
  /**
   * Nanoseconds per second. addDtDtd uses it both as the upper bound when it normalizes the summed
   * fraction and as the unit it carries into or borrows from the seconds.
   */
  private static final int MAX_POSITIVE_NANOS = 1000000000;

  @Override
  public ValueHolder evaluate(ValueHolder[] params, String functionName) throws ArmeRuntimeException, BadParameterException, ArmeBoolEvalInternalException {
    BuiltInFunctionsHandler.SupportedArgTypes[] inputParams;
    VarArgsInfo varArgsInfo;
    List<FunctionEntry.ARG_TYPE> paramValueTypes;
    if (functionName == null) {
      throw new BadParameterException(BUNDLE.getString("JPS-03271"));
    }
    if (params == null) {
      throw new BadParameterException(BUNDLE.getString("JPS-03272", new String[]{functionName}));
    }
    Object result = null;
    try {
      inputParams = BuiltInFunctionsHandler.getFunctionInputParameters(functionName);
      varArgsInfo = BuiltInFunctionsHandler.getFunctionVarArgsInfo(functionName);
      paramValueTypes = BuiltInFunctionsHandler.getFunctionParameterValueTypes(functionName);
      // Validation against the declared parameters comes before any cast below. The casts assume
      // params[0] holds the date or date-time and params[1] holds the duration.
      BoolEvaluator.validateParams(inputParams, paramValueTypes, varArgsInfo, params);
      BuiltInFunctionsHandler.DateTimeArithmeticFunctions func = null;
      try {
        // valueOf throws for a name that is not a constant of this enum, and that case is logged
        // and reported as an internal error rather than a bad parameter.
        func = BuiltInFunctionsHandler.DateTimeArithmeticFunctions.valueOf(functionName);
      }
      catch (Exception ex) {
        String errorMessage = "Unknown function " + functionName;
        LOGGER.log(Level.SEVERE, "JPS-03180", errorMessage);
        throw new ArmeBoolEvalInternalException(errorMessage, "comp enum error");
      }
      if (func == BuiltInFunctionsHandler.DateTimeArithmeticFunctions.DATE_TIME_ADD_DAYTIME_DURATION) {
        OpssDateTime dt = (OpssDateTime)params[0].getValue();
        OpssDayTimeDuration dtd = (OpssDayTimeDuration)params[1].getValue();
        // The helpers multiply the duration's fields by this sign, so adding a negative duration
        // moves backward in time.
        int sign = dtd.isNegative() ? -1 : 1;
        result = this.addDtDtd(dt, dtd, sign);
      } else if (func == BuiltInFunctionsHandler.DateTimeArithmeticFunctions.DATE_TIME_ADD_YEARMONTH_DURATION) {
        OpssDateTime dt = (OpssDateTime)params[0].getValue();
        OpssYearMonthDuration ymd = (OpssYearMonthDuration)params[1].getValue();
        int sign = ymd.isNegative() ? -1 : 1;
        result = this.addDtYmd(dt, ymd, sign);
      } else if (func == BuiltInFunctionsHandler.DateTimeArithmeticFunctions.DATE_TIME_SUBTRACT_DAYTIME_DURATION) {
        OpssDateTime dt = (OpssDateTime)params[0].getValue();
        OpssDayTimeDuration dtd = (OpssDayTimeDuration)params[1].getValue();
        // Subtraction reverses the sign, so subtracting a negative duration moves forward: -(-2
        // days) becomes +2 days.
        int sign = dtd.isNegative() ? 1 : -1;
        result = this.addDtDtd(dt, dtd, sign);
      } else if (func == BuiltInFunctionsHandler.DateTimeArithmeticFunctions.DATE_TIME_SUBTRACT_YEARMONTH_DURATION) {
        OpssDateTime dt = (OpssDateTime)params[0].getValue();
        OpssYearMonthDuration ymd = (OpssYearMonthDuration)params[1].getValue();
        int sign = ymd.isNegative() ? 1 : -1;
        result = this.addDtYmd(dt, ymd, sign);
      } else if (func == BuiltInFunctionsHandler.DateTimeArithmeticFunctions.DATE_ADD_YEARMONTH_DURATION) {
        OpssDate dt = (OpssDate)params[0].getValue();
        OpssYearMonthDuration ymd = (OpssYearMonthDuration)params[1].getValue();
        int sign = ymd.isNegative() ? -1 : 1;
        Calendar cal = this.addDateYmd(dt.getDate(), ymd, sign);
        // The zone name takes precedence; the UTC offset is used only when no name was recorded.
        String tzn = dt.getTimeZoneName();
        if (tzn == null) {
          result = new OpssDate(cal.getTime(), dt.getUTCOffset());
        } else {
          result = new OpssDate(cal.getTime(), tzn);
        }
      } else if (func == BuiltInFunctionsHandler.DateTimeArithmeticFunctions.DATE_SUBTRACT_YEARMONTH_DURATION) {
        OpssDate dt = (OpssDate)params[0].getValue();
        OpssYearMonthDuration ymd = (OpssYearMonthDuration)params[1].getValue();
        int sign = ymd.isNegative() ? 1 : -1;
        Calendar cal = this.addDateYmd(dt.getDate(), ymd, sign);
        String tzn = dt.getTimeZoneName();
        if (tzn == null) {
          result = new OpssDate(cal.getTime(), dt.getUTCOffset());
        } else {
          result = new OpssDate(cal.getTime(), tzn);
        }
      }
    }
    catch (InvalidArgumentException ex) {
      // Lookup or validation failures from the handler surface to callers as BadParameterException
      // carrying the same message.
      throw new BadParameterException(ex.getMessage());
    }
    ValueHolder ret = new ValueHolder();
    ret.setValue((DataType)result);
    return ret;
  }

  /**
   * The whole-second part is applied as exact elapsed milliseconds on the Date, and the nanosecond
   * fraction is summed separately. For example, 0.8 s plus a 0.4 s fraction is 1,200,000,000 ns,
   * which becomes 200,000,000 ns and carries one second. Subtracting 0.4 s from 0.1 s gives
   * -300,000,000 ns, which becomes 700,000,000 ns and borrows one second.
   */
  private OpssDateTime addDtDtd(OpssDateTime dt, OpssDayTimeDuration dtd, int sign) {
    OpssDateTime result = null;
    long dtdFracs = dtd.getFractionalSecs();
    dtdFracs *= (long)sign;
    long fracs = dtdFracs + dt.getFractionalSecs();
    // carry nanosecond overflow or underflow into the seconds
    int extraSec = 0;
    // A single carry or borrow is enough only while both fractions lie in [0, MAX_POSITIVE_NANOS),
    // which keeps their sum in (-MAX_POSITIVE_NANOS, 2*MAX_POSITIVE_NANOS).
    if (fracs >= MAX_POSITIVE_NANOS) {
      fracs-=MAX_POSITIVE_NANOS;
      extraSec = 1;
    } else if (fracs < 0L) {
      fracs+=MAX_POSITIVE_NANOS;
      extraSec = -1;
    }
    // This is done in long arithmetic. For example, 1 day 2 h 3 min 4 s gives ((1*24+2)*60+3)*60+4
    // = 93,784 s, which is 93,784,000 ms.
    long dtdMillisecs = ((((dtd.getDays() * 24L + dtd.getHours()) * 60L + dtd.getMinutes()) * 60L + dtd.getSeconds()) * 1000L);
    dtdMillisecs *= (long)sign;
    dtdMillisecs += extraSec * 1000L;
    Date date = dt.getDate();
    // A date-time with no Date is treated as the epoch, so the result is the duration measured
    // from 0 ms.
    long dateMillis = date == null ? 0L : date.getTime();
    dateMillis+=dtdMillisecs;
    Date newDate = new Date(dateMillis);
    String tzn = dt.getTimeZoneName();
    if (tzn == null) {
      // After the carry, fracs is below MAX_POSITIVE_NANOS, so the cast to int keeps its value.
      result = new OpssDateTime(newDate, (int)fracs, dt.getUTCOffset());
    } else {
      result = new OpssDateTime(newDate, (int)fracs, tzn);
    }
    return result;
  }

  /**
   * Years and months go through calendar fields, so the result depends on month lengths. The
   * fractional seconds are copied unchanged from the input.
   */
  private OpssDateTime addDtYmd(OpssDateTime dt, OpssYearMonthDuration ymd, int sign) throws BadParameterException {
    OpssDateTime result = null;
    Calendar cal = this.addDateYmd(dt.getDate(), ymd, sign);
    String tzn = dt.getTimeZoneName();
    if (tzn == null) {
      result = new OpssDateTime(cal.getTime(), dt.getFractionalSecs(), dt.getUTCOffset());
    } else {
      result = new OpssDateTime(cal.getTime(), dt.getFractionalSecs(), tzn);
    }
    return result;
  }

  /**
   * This does the same work as the date branches of evaluate: calendar year-month arithmetic, then
   * an OpssDate rebuilt with the input's zone name or offset.
   */
  private OpssDate addDtYmd(OpssDate dt, OpssYearMonthDuration ymd, int sign) throws BadParameterException {
    OpssDate result = null;
    Calendar cal = this.addDateYmd(dt.getDate(), ymd, sign);
    String tzn = dt.getTimeZoneName();
    if (tzn == null) {
      result = new OpssDate(cal.getTime(), dt.getUTCOffset());
    } else {
      result = new OpssDate(cal.getTime(), tzn);
    }
    return result;
  }

  private Calendar addDateYmd(Date date, OpssYearMonthDuration ymd, int sign) throws BadParameterException {
    // A no-argument GregorianCalendar uses the JVM default time zone and locale, so field
    // arithmetic happens in that zone and not in the value's own zone.
    Calendar cal = new GregorianCalendar();
    cal.setTime(date);
    long years = (long)sign * ymd.getYears();
    long months = (long)sign * ymd.getMonths();
    // The sign is applied in long so that a count that no longer fits in an int is reported
    // instead of wrapping when it is narrowed for Calendar.add.
    if (years > Integer.MAX_VALUE || years < Integer.MIN_VALUE || months > Integer.MAX_VALUE || months < Integer.MIN_VALUE) {
      throw new BadParameterException(BUNDLE.getString("JPS-03270", new Long[]{years, months}));
    }
    // Years are added before months, and Calendar.add clamps the day of month at each step. For
    // example, Feb 29 2024 plus 1 year gives Feb 28 2025, and Jan 31 plus 1 month gives the last
    // day of February.
    cal.add(Calendar.YEAR, (int)years);
    cal.add(Calendar.MONTH, (int)months);
    return cal;
  }
}
