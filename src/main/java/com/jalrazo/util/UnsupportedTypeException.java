/*
 * A BadParameterException subtype, so handlers of BadParameterException also receive it.
 */
package com.jalrazo.util;

import com.jalrazo.BadParameterException;

/**
 * A value has a type that has no ASI form.
 */
public class UnsupportedTypeException extends BadParameterException
{
  public UnsupportedTypeException(String message)
  {
    super(message);
  }
}
