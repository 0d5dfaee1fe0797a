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
    // a scoped name is written "<scope>!name"; the context holds it without the scope
    return (name == null) ? null : name.substring(name.lastIndexOf('!') + 1);
  }
}
