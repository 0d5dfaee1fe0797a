package com.jalrazo.util;

import com.jalrazo.BadParameterException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Makes AttributeElements and reads their values in ASI form. In ASI text a string is written in
 * double quotes, other values (numbers, dates, enum codes) plainly, and a list as "[e1, e2]".
 */
public class AttributeElementFactory
{
  /**
   * @param value null, a String, a String[], a List, a Collection, a Map or another object
   */
  public static AttributeElement createAttributeElement(String name, Object value)
      throws BadParameterException
  {
    if (name == null)
    {
      throw new BadParameterException("attribute name is null");
    }
    if (value instanceof Object[])
    {
      value = Arrays.asList((Object[]) value);
    }
    if (value instanceof Collection)
    {
      // a list holds the text of each element
      List list = new ArrayList(((Collection) value).size());
      for (Iterator it = ((Collection) value).iterator(); it.hasNext();)
      {
        list.add(String.valueOf(it.next()));
      }
      return new AttributeElement(name, list, true);
    }
    return new AttributeElement(name, value, false);
  }

  /**
   * @param name the attribute name
   * @param asiText the value in ASI text form
   */
  public static AttributeElement makeFromASIText(String name, String asiText)
      throws BadParameterException
  {
    if (asiText == null)
    {
      throw new BadParameterException("ASI value of " + name + " is null");
    }
    String text = asiText.trim();
    if (!text.startsWith("[") || !text.endsWith("]"))
    {
      return new AttributeElement(name, unquote(text), false);
    }
    // split the list at the commas outside quotes
    List list = new ArrayList();
    String body = text.substring(1, text.length() - 1);
    boolean quoted = false;
    int start = 0;
    for (int i = 0; i <= body.length(); i++)
    {
      if (i == body.length() || (body.charAt(i) == ',' && !quoted))
      {
        String element = body.substring(start, i).trim();
        if (element.length() > 0 || i < body.length())
        {
          list.add(unquote(element));
        }
        start = i + 1;
      }
      else if (body.charAt(i) == '"')
      {
        quoted = !quoted;
      }
    }
    return new AttributeElement(name, list, true);
  }

  /**
   * @return the values of a list element (the one value of a single element), or null when not
   *         available
   */
  public static String[] getASIValue(ConstAttributeElement element) throws BadParameterException
  {
    Object value = element.getValue();
    if (value == null)
    {
      return null;
    }
    if (!(value instanceof Collection))
    {
      return new String[] { String.valueOf(value) };
    }
    String[] values = new String[((Collection) value).size()];
    Iterator it = ((Collection) value).iterator();
    for (int i = 0; i < values.length; i++)
    {
      values[i] = String.valueOf(it.next());
    }
    return values;
  }

  /**
   * @return the text of a single value
   */
  public static String getASITextValue(ConstAttributeElement element) throws BadParameterException
  {
    Object value = element.getValue();
    if (element.isList() || value instanceof Collection)
    {
      throw new BadParameterException("attribute " + element.getName() + " is a list");
    }
    return (value == null) ? null : String.valueOf(value);
  }

  private static String unquote(String text)
  {
    if (text.length() >= 2 && text.startsWith("\"") && text.endsWith("\""))
    {
      return text.substring(1, text.length() - 1);
    }
    return text;
  }
}
