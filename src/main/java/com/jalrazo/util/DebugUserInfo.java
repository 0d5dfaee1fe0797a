/*
 * Wraps a user's principals for logging; toString copies them into a list, so they print in the
 * set's iteration order.
 */
package com.jalrazo.util;

import java.security.Principal;
import java.util.ArrayList;
import java.util.Set;

/**
 * The user of a recorded request, as its principals.
 */
public class DebugUserInfo
{
  private Set<Principal> _principals;

  public DebugUserInfo(Set<Principal> principals)
  {
    _principals = principals;
  }

  public String toString()
  {
    return String.valueOf(new ArrayList<Principal>(_principals));
  }
}
