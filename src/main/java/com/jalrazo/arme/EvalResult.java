package com.jalrazo.arme;

import java.util.Collection;

/**
 * The result of one evaluated policy statement.
 */
public interface EvalResult
{
  /**
   * @return the out attributes (ConstAttributeElement), never null
   */
  Collection getAllOutAttributes();
}
