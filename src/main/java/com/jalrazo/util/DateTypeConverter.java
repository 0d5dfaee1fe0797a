/*
 * Parses and formats dates in one fixed pattern at GMT, building a fresh non-lenient
 * SimpleDateFormat on each call because that class keeps mutable state.
 */
package com.jalrazo.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Converts dates to and from their ASI text form, "MM/dd/yyyy HH:mm:ss" in GMT.
 */
public class DateTypeConverter
{
  public static Date fromASI(String asiText) throws TypeConversionException
  {
    try
    {
      return format().parse(asiText);
    }
    catch (ParseException e)
    {
      throw new TypeConversionException("not an ASI date: " + asiText);
    }
    catch (NullPointerException e)
    {
      throw new TypeConversionException("not an ASI date: null");
    }
  }

  public static String toASI(Date date)
  {
    return format().format(date);
  }

  private static SimpleDateFormat format()
  {
    SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
    // Strict parsing rejects out-of-range fields: "02/30/2020 10:00:00" fails instead of rolling
    // over to March 1.
    format.setLenient(false);
    format.setTimeZone(TimeZone.getTimeZone("GMT"));
    return format;
  }
}
