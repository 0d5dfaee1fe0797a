/*
 * Evaluates equality and inequality built-ins and always returns an OpssBoolean. The handler's
 * category for the name decides which enum the name must belong to, and whether the comparison is
 * negated at the end. The case-insensitive variants compare the arguments' toString forms, and all
 * others use DataType.equals. In both paths two nulls are equal, and a null is unequal to any
 * non-null value.
 */
package com.bea.security.providers.authorization.asi.ARME.evaluator;

import com.bea.security.providers.authorization.asi.ARME.exceptions.ArmeBoolEvalInternalException;
import com.bea.security.providers.authorization.asi.ARME.exceptions.ArmeRuntimeException;
import com.jalrazo.BadParameterException;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.security.jps.internal.policystore.OESLogger;
import oracle.security.jps.service.policystore.info.BuiltInFunctionsHandler;
import oracle.security.jps.service.policystore.info.DataType;
import oracle.security.jps.service.policystore.info.FunctionEntry;
import oracle.security.jps.service.policystore.info.OpssBoolean;
import oracle.security.jps.service.policystore.info.RuleExpressionEntry;
import oracle.security.jps.service.policystore.info.VarArgsInfo;
import oracle.security.jps.service.policystore.info.common.InvalidArgumentException;

public class EqualityEvaluationFunction extends BaseEvaluationFunction implements BuiltInEvaluationFunction {
  private static Logger LOGGER = OESLogger.getLogger(OESLogger.ATZ_PROVIDER, EqualityEvaluationFunction.class);

  @Override
  public ValueHolder evaluate(ValueHolder[] params, String functionName) throws ArmeRuntimeException, BadParameterException, ArmeBoolEvalInternalException {
    RuleExpressionEntry.FunctionCategory cat;
    BuiltInFunctionsHandler.SupportedArgTypes[] inputParams;
    VarArgsInfo varArgsInfo;
    List<FunctionEntry.ARG_TYPE> paramValueTypes;
    if (functionName == null) {
      throw new BadParameterException("Function name is null");
    }
    if (params == null) {
      throw new BadParameterException("Function arguments are null");
    }
    boolean result = false;
    try {
      // The category is read before validation and drives both the enum lookup and the final
      // negation.
      cat = BuiltInFunctionsHandler.getFunctionCategory(functionName);
      inputParams = BuiltInFunctionsHandler.getFunctionInputParameters(functionName);
      varArgsInfo = BuiltInFunctionsHandler.getFunctionVarArgsInfo(functionName);
      paramValueTypes = BuiltInFunctionsHandler.getFunctionParameterValueTypes(functionName);
      BoolEvaluator.validateParams(inputParams, paramValueTypes, varArgsInfo, params);
      BuiltInFunctionsHandler.EqualityFunctions func = null;
      BuiltInFunctionsHandler.NotEqualityFunctions notFunc = null;
      try {
        // Every category other than EQUALITY_COMPARISON_FUNCTION is looked up among the not-equal
        // functions, so a name missing from the enum its category selects fails here.
        if (cat == RuleExpressionEntry.FunctionCategory.EQUALITY_COMPARISON_FUNCTION) {
          func = BuiltInFunctionsHandler.EqualityFunctions.valueOf(functionName);
        } else {
          notFunc = BuiltInFunctionsHandler.NotEqualityFunctions.valueOf(functionName);
        }
      }
      catch (Exception ex) {
        String errorMessage = "Unknown function " + functionName;
        LOGGER.log(Level.SEVERE, "JPS-03180", errorMessage);
        throw new ArmeBoolEvalInternalException(errorMessage, "comp enum error");
      }
      // Only one of func and notFunc can be non-null, so at most one side of this test can match.
      if (func == BuiltInFunctionsHandler.EqualityFunctions.STRING_EQUAL_IGNORE_CASE || notFunc == BuiltInFunctionsHandler.NotEqualityFunctions.STRING_NOT_EQUAL_IGNORE_CASE) {
        String firstString = params[0].getValue() == null ? null : params[0].getValue().toString();
        String secondString = params[1].getValue() == null ? null : params[1].getValue().toString();
        // equalsIgnoreCase makes "Admin" and "admin" equal, so the not-equal variant then yields
        // false.
        result = firstString == null ? secondString == null : firstString.equalsIgnoreCase(secondString);
        // Negation is keyed on the category, not on which enum matched.
        if (cat == RuleExpressionEntry.FunctionCategory.NOT_EQUAL_COMPARISON_FUNCTION) {
          result = !result;
        }
      } else {
        DataType v1 = params[0].getValue();
        DataType v2 = params[1].getValue();
        // The equality rule is whatever the first argument's DataType.equals defines.
        result = v1 == null ? v2 == null : v1.equals(v2);
        if (cat == RuleExpressionEntry.FunctionCategory.NOT_EQUAL_COMPARISON_FUNCTION) {
          result = !result;
        }
      }
    }
    catch (InvalidArgumentException ex) {
      throw new BadParameterException(ex.getMessage());
    }
    ValueHolder ret = new ValueHolder();
    ret.setValue(OpssBoolean.getOpssBoolean(result));
    return ret;
  }
}
