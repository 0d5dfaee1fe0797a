/*
 * Reads typed settings for one scope out of a Properties set. Callers register each keyword with a
 * default through addKeyword and then call check. check picks out the properties that carry the
 * scope prefix, parses each one against the class of its keyword's default, and stores the result.
 * getValue answers with the parsed value, or else the default, or null for an unregistered
 * keyword. Keywords must be registered before check runs, since check skips or rejects any keyword
 * it does not know. ClassValidator stands apart and resolves class names through an ordered list
 * of class loaders.
 */
package com.jalrazo.util;

import com.jalrazo.BadParameterException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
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
      for (int i = 0; i < _loaders.length; i++)
      {
        if (_loaders[i] == null)
          continue;
        try
        {
          // The first loader that finds the class wins, so earlier loaders take precedence; the
          // true argument also initializes the class.
          return Class.forName(className, true, _loaders[i]);
        }
        catch (ClassNotFoundException e)
        {
          // try the next loader
        }
      }
      throw new BadParameterException("class " + className + " cannot be loaded");
    }
  }

  private String _name;
  private String _scope;
  private boolean _strict;
  // keyword -> default value; the default's class (Boolean, Integer, Long, String) is the type
  private Map _keywords = new HashMap();
  // keyword -> value taken from the checked properties
  private Map _values = new HashMap();

  public Config(String name, String scope, boolean strict)
  {
    _name = name;
    _scope = scope;
    _strict = strict;
  }

  /**
   * Registers a keyword of this scope; the default value's class gives the keyword's type.
   */
  public void addKeyword(String keyword, Object defaultValue)
  {
    _keywords.put(keyword, defaultValue);
  }

  /**
   * The value taken for the keyword by check, else its default.
   */
  public Object getValue(String keyword)
  {
    return _values.containsKey(keyword) ? _values.get(keyword) : _keywords.get(keyword);
  }

  /**
   * Checks the properties against the registered keywords and takes their values. Only
   * properties named "scope.keyword" belong to this config; the others are left to their own
   * readers. In a strict config an unknown keyword of the scope is rejected, and every value must
   * parse as its keyword's type.
   */
  public void check(Properties properties) throws BadParameterException
  {
    String prefix = _scope + ".";
    for (Iterator it = properties.stringPropertyNames().iterator(); it.hasNext();)
    {
      String name = (String) it.next();
      if (!name.startsWith(prefix))
        continue;
      // With scope "db", "db.poolSize" yields keyword "poolSize", while "dbpoolSize" was skipped
      // above because the dot is part of the prefix.
      String keyword = name.substring(prefix.length());
      if (!_keywords.containsKey(keyword))
      {
        if (_strict)
          throw new BadParameterException(_name + ": unknown keyword " + name);
        continue;
      }
      // Surrounding spaces are dropped before parsing, so " 42 " reads as 42.
      String text = properties.getProperty(name).trim();
      Object type = _keywords.get(keyword);
      Object value;
      try
      {
        // Booleans are checked by hand because Boolean.valueOf turns any text other than "true"
        // into false; "yes" is thus rejected rather than read as false.
        if (type instanceof Boolean)
        {
          if (!text.equalsIgnoreCase("true") && !text.equalsIgnoreCase("false"))
            throw new NumberFormatException(text);
          value = Boolean.valueOf(text);
        }
        else if (type instanceof Integer)
          value = Integer.valueOf(text);
        else if (type instanceof Long)
          value = Long.valueOf(text);
        else
          value = text;
      }
      catch (NumberFormatException e)
      {
        // A parse failure is rejected whatever _strict says, since _strict only governs unknown
        // keywords. A default of any other class, or a null default, keeps the trimmed text as a
        // String.
        throw new BadParameterException(_name + ": bad value for " + name + ": " + text);
      }
      _values.put(keyword, value);
    }
  }
}
