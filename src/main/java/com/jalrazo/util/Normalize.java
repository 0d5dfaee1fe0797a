package com.jalrazo.util;

/**
 * Normalizes names.
 */
public class Normalize
{
  public static String normalizeRoleName(String roleName)
  {
    throw new UnsupportedOperationException("unwritten");
  }
}
