/*
 * AttributeException that also records the missing attribute's name, so callers can read it
 * without parsing the message.
 */
package com.jalrazo.arme;

/**
 * The value of an attribute needed by the evaluation is not available.
 */
public class MissingAttributeException extends AttributeException
{
  private String _attributeName;

  public MissingAttributeException(String message, String attributeName)
  {
    super(message);
    _attributeName = attributeName;
  }

  public String getAttributeName()
  {
    return _attributeName;
  }
}
