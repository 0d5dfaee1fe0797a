/*
 * Passes only the message to RuntimeException; no cause is attached.
 */
package com.jalrazo;

/**
 * Root of the unchecked errors of the engine API: internal failures that callers are not expected
 * to handle one by one.
 */
public class BaseError extends RuntimeException
{
  public BaseError(String message)
  {
    super(message);
  }
}
