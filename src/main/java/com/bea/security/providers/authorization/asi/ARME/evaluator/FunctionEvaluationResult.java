/*
 * Holds the outcome of one function evaluation: a value holder, an indeterminate flag that can
 * only be switched on, and any exception recorded. Boolean outcomes reuse two static holders built
 * at class load, so setResult(boolean) creates no objects, and every caller receives the same
 * shared instances. getResultTruthValue maps a literal OpssBoolean to TV_TRUE or TV_FALSE, and any
 * other outcome to TV_UNKNOWN.
 */
package com.bea.security.providers.authorization.asi.ARME.evaluator;

import oracle.security.jps.service.policystore.info.DataType;
import oracle.security.jps.service.policystore.info.OpssBoolean;

public class FunctionEvaluationResult {
  /**
   * Static initializers run in textual order, so this holder exists before the static block below
   * sets its value.
   */
  private static ValueHolder trueRetVal = new ValueHolder();
  private static ValueHolder falseRetVal;
  private ValueHolder retVal;
  private boolean indeterminate = false;
  private Exception exception;

  public ValueHolder getResult() {
    return this.retVal;
  }

  public boolean isIndeterminate() {
    return this.indeterminate;
  }

  public void setIndeterminate() {
    this.indeterminate = true;
  }

  public void setResult(DataType retObj) {
    this.retVal = new ValueHolder();
    this.retVal.setValue(retObj);
  }

  public void setResult(ValueHolder retObj) {
    this.retVal = retObj;
  }

  /**
   * The shared holder is returned, so changing its value would change every boolean result.
   */
  public void setResult(boolean retObj) {
    this.retVal = retObj ? trueRetVal : falseRetVal;
  }

  public boolean isBooleanResult() {
    // retVal starts as null, so calling this before any setResult throws NullPointerException.
    return this.retVal.getValueType() == ValueHolder.ValueType.LITERAL && this.retVal.getValue() instanceof OpssBoolean;
  }

  public void setException(Exception ex) {
    this.exception = ex;
  }

  public Exception getException() {
    return this.exception;
  }

  public TruthValue getResultTruthValue() {
    TruthValue t = TruthValue.TV_UNKNOWN;
    try {
      // A null retVal or a literal that is not an OpssBoolean throws inside this try, and the
      // catch below leaves t as TV_UNKNOWN.
      if (this.retVal.getValueType() == ValueHolder.ValueType.LITERAL) {
        OpssBoolean b = (OpssBoolean)this.retVal.getValue();
        t = b.booleanValue() ? TruthValue.TV_TRUE : TruthValue.TV_FALSE;
      }
    }
    catch (Exception ex) {
      // a missing or non-boolean result leaves the truth value unknown
    }
    return t;
  }

  static {
    trueRetVal.setValue(new OpssBoolean(true));
    falseRetVal = new ValueHolder();
    falseRetVal.setValue(new OpssBoolean(false));
  }
}
