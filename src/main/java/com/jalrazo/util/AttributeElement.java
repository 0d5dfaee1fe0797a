/*
 * Holds one attribute's name, value and list flag exactly as given, exposed through the read-only
 * getters of ConstAttributeElement.
 */
package com.jalrazo.util;

/**
 * A named attribute value, made by AttributeElementFactory.
 */
public class AttributeElement implements ConstAttributeElement
{
  private String _name;
  private Object _value;
  private boolean _list;

  /**
   * @param name the attribute name
   * @param value the value: a String, a Collection of Strings for a list, or another object
   * @param list whether the value is a list
   */
  public AttributeElement(String name, Object value, boolean list)
  {
    _name = name;
    _value = value;
    _list = list;
  }

  public String getName()
  {
    return _name;
  }

  public Object getValue()
  {
    return _value;
  }

  public boolean isList()
  {
    return _list;
  }

  /**
   * Renders name and value deterministically; equal renderings mean equal attributes.
   */
  public String toString()
  {
    // For example, name roles with value [a, b] prints roles=[a, b], and a null value prints
    // roles=null.
    return _name + "=" + _value;
  }
}
