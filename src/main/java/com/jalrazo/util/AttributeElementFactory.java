package com.jalrazo.util;

import com.jalrazo.BadParameterException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

/**
 * Makes AttributeElements and reads their values in ASI form.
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
    if (value instanceof String[])
    {
      return new AttributeElement(name, new ArrayList(Arrays.asList((String[])value)), true);
    }
    if (value instanceof Collection)
    {
      return new AttributeElement(name, new ArrayList((Collection)value), true);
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
    throw new UnsupportedOperationException("unwritten");
  }

  /**
   * @return the values of a list element, or null when not available
   */
  public static String[] getASIValue(ConstAttributeElement element) throws BadParameterException
  {
    throw new UnsupportedOperationException("unwritten");
  }

  /**
   * @return the text of a single value
   */
  public static String getASITextValue(ConstAttributeElement element) throws BadParameterException
  {
    throw new UnsupportedOperationException("unwritten");
  }
}
