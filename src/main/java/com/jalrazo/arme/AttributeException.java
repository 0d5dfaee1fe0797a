/*
 * Checked exception for a bad request attribute; MissingAttributeException extends it.
 */
package com.jalrazo.arme;

import com.jalrazo.BaseException;

/**
 * A problem with an attribute of a request.
 */
public class AttributeException extends BaseException
{
  public AttributeException(String message)
  {
    super(message);
  }
}
