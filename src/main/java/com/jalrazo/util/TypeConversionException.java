/*
 * Raised by DateTypeConverter for text it cannot parse; handlers of BadParameterException catch it
 * too.
 */
package com.jalrazo.util;

import com.jalrazo.BadParameterException;

/**
 * A value could not be converted to or from its ASI text form.
 */
public class TypeConversionException extends BadParameterException
{
  public TypeConversionException(String message)
  {
    super(message);
  }
}
