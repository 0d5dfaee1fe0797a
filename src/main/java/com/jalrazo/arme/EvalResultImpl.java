package com.jalrazo.arme;

import com.jalrazo.BadParameterException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * An EvalResult holding the rule id (null or "" for a synthetic entry), privilege, object,
 * decision and out attributes.
 */
public class EvalResultImpl implements EvalResult
{
  private String _ruleId;
  private String _privilege;
  private String _object;
  private AccessAllowed _allowed;
  private List _outAttributes;

  /**
   * @param outAttributes the out attributes; null stands for none
   */
  public EvalResultImpl(String ruleId, String privilege, String object, AccessAllowed allowed,
      List outAttributes) throws BadParameterException
  {
    _ruleId = ruleId;
    _privilege = privilege;
    _object = object;
    _allowed = allowed;
    _outAttributes = (outAttributes != null) ? outAttributes : new ArrayList(0);
  }

  public Collection getAllOutAttributes()
  {
    return _outAttributes;
  }
}
