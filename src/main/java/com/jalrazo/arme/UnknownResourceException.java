/*
 * Subtype of BadParameterException, so a handler for bad parameters catches it too; only the
 * message is passed on.
 */
package com.jalrazo.arme;

import com.jalrazo.BadParameterException;

/**
 * The resource of a query is not known to the engine.
 */
public class UnknownResourceException extends BadParameterException
{

  /**
   * @param message the detail message
   * @param resource the unknown resource, or null; it is not the cause
   */
  public UnknownResourceException(String message, String resource)
  {
    super(message);
  }
}
