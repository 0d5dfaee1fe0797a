/*
 * Checked base type that keeps only a message and no cause.
 */
package com.jalrazo;

/**
 * Root of the checked exceptions of the engine API.
 */
public class BaseException extends Exception
{
  public BaseException(String message)
  {
    super(message);
  }
}
