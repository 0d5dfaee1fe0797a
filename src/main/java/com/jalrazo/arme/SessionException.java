/*
 * Checked exception carrying only a message; callers recognize the lost session by its type.
 */
package com.jalrazo.arme;

import com.jalrazo.BaseException;

/**
 * The engine session was lost; the caller relocates and retries.
 */
public class SessionException extends BaseException
{
  public SessionException(String message)
  {
    super(message);
  }
}
