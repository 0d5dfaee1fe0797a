/*
 * Checked exception whose message is the failing function's exception text; getInnerException
 * returns that same string.
 */
package com.jalrazo.arme;

import com.jalrazo.BaseException;

/**
 * An evaluation function failed with an exception of its own.
 */
public class EvalFuncInnerException extends BaseException
{
  private String _innerException;

  /**
   * @param innerException the text of the function's exception (its stack trace)
   * @param functionName the name of the failing function
   */
  public EvalFuncInnerException(String innerException, String functionName)
  {
    super(innerException);
    _innerException = innerException;
  }

  public String getInnerException()
  {
    return _innerException;
  }
}
