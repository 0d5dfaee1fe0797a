/*
 * Parses one string argument into a typed policy value. After the name and arguments pass the
 * declared-parameter check, the name selects the target type, and that type's valueOf does all the
 * parsing. InvalidArgumentException from lookup or validation becomes BadParameterException. A
 * name absent from the enum also becomes BadParameterException with the enum's message, while a
 * constant with no branch here is logged and raised as an internal error.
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
import oracle.security.jps.service.policystore.info.OpssAnyURI;
import oracle.security.jps.service.policystore.info.OpssBoolean;
import oracle.security.jps.service.policystore.info.OpssDNSName;
import oracle.security.jps.service.policystore.info.OpssDate;
import oracle.security.jps.service.policystore.info.OpssDateTime;
import oracle.security.jps.service.policystore.info.OpssDayTimeDuration;
import oracle.security.jps.service.policystore.info.OpssDouble;
import oracle.security.jps.service.policystore.info.OpssIPAddress;
import oracle.security.jps.service.policystore.info.OpssInteger;
import oracle.security.jps.service.policystore.info.OpssRFC822Name;
import oracle.security.jps.service.policystore.info.OpssTime;
import oracle.security.jps.service.policystore.info.OpssX500Name;
import oracle.security.jps.service.policystore.info.OpssYearMonthDuration;
import oracle.security.jps.service.policystore.info.VarArgsInfo;
import oracle.security.jps.service.policystore.info.common.InvalidArgumentException;

public class FromStringConversionEvaluationFunction extends BaseEvaluationFunction implements BuiltInEvaluationFunction {
  private static Logger LOGGER = OESLogger.getLogger(OESLogger.ATZ_PROVIDER, FromStringConversionEvaluationFunction.class);

  @Override
  public ValueHolder evaluate(ValueHolder[] params, String functionName) throws ArmeRuntimeException, BadParameterException, ArmeBoolEvalInternalException {
    if (functionName == null) {
      throw new BadParameterException("Function name is null");
    }
    if (params == null) {
      throw new BadParameterException("Function arguments are null");
    }
    DataType result = null;
    try {
      BuiltInFunctionsHandler.SupportedArgTypes[] inputParams = BuiltInFunctionsHandler.getFunctionInputParameters(functionName);
      VarArgsInfo varArgsInfo = BuiltInFunctionsHandler.getFunctionVarArgsInfo(functionName);
      List<FunctionEntry.ARG_TYPE> paramValueTypes = BuiltInFunctionsHandler.getFunctionParameterValueTypes(functionName);
      BoolEvaluator.validateParams(inputParams, paramValueTypes, varArgsInfo, params);
      // A null first holder and a null value both yield a null str, which is passed to valueOf as
      // it is.
      Object o = params[0] == null ? null : params[0].getValue();
      // Any DataType argument is converted through its toString form, not only string values.
      String str = o == null ? null : o.toString();
      BuiltInFunctionsHandler.FromStringConversionFunctions func = null;
      try {
        func = BuiltInFunctionsHandler.FromStringConversionFunctions.valueOf(functionName);
      }
      catch (Exception ex) {
        // Unlike the other evaluators, an unknown name here is reported as a bad parameter and is
        // not logged.
        throw new BadParameterException(ex.getMessage());
      }
      if (func == BuiltInFunctionsHandler.FromStringConversionFunctions.BOOLEAN_FROM_STRING) {
        result = OpssBoolean.valueOf(str);
      } else if (func == BuiltInFunctionsHandler.FromStringConversionFunctions.INTEGER_FROM_STRING) {
        result = OpssInteger.valueOf(str);
      } else if (func == BuiltInFunctionsHandler.FromStringConversionFunctions.DOUBLE_FROM_STRING) {
        result = OpssDouble.valueOf(str);
      } else if (func == BuiltInFunctionsHandler.FromStringConversionFunctions.TIME_FROM_STRING) {
        result = OpssTime.valueOf(str);
      } else if (func == BuiltInFunctionsHandler.FromStringConversionFunctions.DATE_FROM_STRING) {
        result = OpssDate.valueOf(str);
      } else if (func == BuiltInFunctionsHandler.FromStringConversionFunctions.DATE_TIME_FROM_STRING) {
        result = OpssDateTime.valueOf(str);
      } else if (func == BuiltInFunctionsHandler.FromStringConversionFunctions.ANY_URI_FROM_STRING) {
        result = OpssAnyURI.valueOf(str);
      } else if (func == BuiltInFunctionsHandler.FromStringConversionFunctions.DAY_TIME_DURATION_FROM_STRING) {
        result = OpssDayTimeDuration.valueOf(str);
      } else if (func == BuiltInFunctionsHandler.FromStringConversionFunctions.YEAR_MONTH_DURATION_FROM_STRING) {
        result = OpssYearMonthDuration.valueOf(str);
      } else if (func == BuiltInFunctionsHandler.FromStringConversionFunctions.X500_NAME_FROM_STRING) {
        result = OpssX500Name.valueOf(str);
      } else if (func == BuiltInFunctionsHandler.FromStringConversionFunctions.RFC822_NAME_FROM_STRING || func == BuiltInFunctionsHandler.FromStringConversionFunctions.RF822_NAME_FROM_STRING) {
        result = OpssRFC822Name.valueOf(str);
      } else if (func == BuiltInFunctionsHandler.FromStringConversionFunctions.IP_ADDRESS_FROM_STRING) {
        result = OpssIPAddress.valueOf(str);
      } else if (func == BuiltInFunctionsHandler.FromStringConversionFunctions.DNS_NAME_FROM_STRING) {
        result = OpssDNSName.valueOf(str);
      } else {
        String errorMessage = "Unknown function " + functionName;
        LOGGER.log(Level.SEVERE, "JPS-03180", errorMessage);
        throw new ArmeBoolEvalInternalException(errorMessage, "comp enum error");
      }
    }
    catch (InvalidArgumentException ex) {
      throw new BadParameterException(ex.getMessage());
    }
    ValueHolder ret = new ValueHolder();
    ret.setValue(result);
    return ret;
  }
}
