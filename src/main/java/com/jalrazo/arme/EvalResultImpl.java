/*
 * Keeps only the out-attribute list of one evaluation result and returns that same list on
 * request.
 */
package com.jalrazo.arme;

import com.jalrazo.BadParameterException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * An EvalResult holding the out attributes.
 */
public class EvalResultImpl implements EvalResult
{
  private List _outAttributes;

  /**
   * @param outAttributes the out attributes; null stands for none
   */
  public EvalResultImpl(String ruleId, String privilege, String object, AccessAllowed allowed,
      List outAttributes) throws BadParameterException
  {
    // Null becomes an empty list, so getAllOutAttributes never returns null; a given list is kept
    // by reference.
    _outAttributes = (outAttributes != null) ? outAttributes : new ArrayList(0);
  }

  public Collection getAllOutAttributes()
  {
    return _outAttributes;
  }
}
