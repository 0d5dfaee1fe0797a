/*
 * Read-only view of a named attribute whose value may be one string or a list.
 */
package com.jalrazo.util;

/**
 * A named attribute value that is only read.
 */
public interface ConstAttributeElement
{
  String getName();

  /**
   * @return a String for a single value, a Collection of Strings for a list, or another object
   */
  Object getValue();

  boolean isList();
}
