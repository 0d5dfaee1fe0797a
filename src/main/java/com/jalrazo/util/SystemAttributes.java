package com.jalrazo.util;

/**
 * Names of the system attributes.
 */
public class SystemAttributes
{
  /**
   * @return the name under which a system attribute is looked up in the request context
   */
  public static String getRelativeName(String name)
  {
    throw new UnsupportedOperationException("unwritten");
  }
}
