/*
 * Three-valued query answer in which UNKNOWN counts as not allowed, just like DENY.
 */
package com.jalrazo.arme;

/**
 * The answer to an access query.
 */
public enum AccessAllowed
{
  GRANT(true),
  DENY(false),
  UNKNOWN(false);

  private final boolean _allowed;

  private AccessAllowed(boolean allowed)
  {
    _allowed = allowed;
  }

  /**
   * @return true for GRANT only
   */
  public boolean isAllowed()
  {
    return _allowed;
  }
}
