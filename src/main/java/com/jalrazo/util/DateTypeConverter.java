package com.jalrazo.util;

import java.util.Date;

/**
 * Converts dates to and from their ASI text form.
 */
public class DateTypeConverter
{
  public static Date fromASI(String asiText) throws TypeConversionException
  {
    throw new UnsupportedOperationException("unwritten");
  }

  public static String toASI(Date date)
  {
    throw new UnsupportedOperationException("unwritten");
  }
}
