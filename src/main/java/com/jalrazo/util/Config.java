package com.jalrazo.util;

import com.jalrazo.BadParameterException;

import java.util.Properties;

/**
 * A keyword-checked configuration: keywords are registered first, then properties are checked
 * against them.
 */
public class Config
{
  /**
   * Turns class names into classes, trying the given class loaders in order.
   */
  public static class ClassValidator
  {
    private ClassLoader[] _loaders;

    /**
     * @param loaders the loaders to try; a null entry is skipped
     */
    public ClassValidator(ClassLoader[] loaders)
    {
      _loaders = loaders;
    }

    /**
     * @throws BadParameterException naming the class when no loader finds it
     */
    public Class validate(String className) throws BadParameterException
    {
      throw new UnsupportedOperationException("unwritten");
    }
  }

  private String _name;
  private String _scope;
  private boolean _strict;

  public Config(String name, String scope, boolean strict)
  {
    _name = name;
    _scope = scope;
    _strict = strict;
  }

  /**
   * Checks the properties against the registered keywords and takes their values.
   */
  public void check(Properties properties) throws BadParameterException
  {
    throw new UnsupportedOperationException("unwritten");
  }
}
