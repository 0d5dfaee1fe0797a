package com.jalrazo;

/**
 * Thrown when a caller passes an invalid parameter.
 */
public class BadParameterException extends BaseException
{
  private int _code;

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
    _code = code;
  }
}
