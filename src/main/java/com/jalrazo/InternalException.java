/*
 * Unchecked through BaseError, so methods need not declare it.
 */
package com.jalrazo;

/**
 * An internal failure of the engine or of the API layer.
 */
public class InternalException extends BaseError
{
  public InternalException(String message)
  {
    super(message);
  }
}
