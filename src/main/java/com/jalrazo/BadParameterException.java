/*
 * Checked exception for bad input from a caller, made from a message alone or with an error code.
 */
package com.jalrazo;

/**
 * Thrown when a caller passes an invalid parameter.
 */
public class BadParameterException extends BaseException
{

  public BadParameterException(String message)
  {
    super(message);
  }

  /**
   * @param code an error code qualifying the failure
   */
  public BadParameterException(String message, int code)
  {
    super(message);
  }
}
