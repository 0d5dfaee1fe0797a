/*
 * Takes a role name's text after its last slash, trimmed; a name without a slash is only trimmed.
 */
package com.jalrazo.util;

/**
 * Normalizes names.
 */
public class Normalize
{
  public static String normalizeRoleName(String roleName)
  {
    // a qualified name such as "//role/admin" gives its last element, "admin"
    return roleName.substring(roleName.lastIndexOf('/') + 1).trim();
  }
}
