/*
 * Evaluates the built-in less-than-or-equal functions over dates, integers, doubles, strings,
 * times and date-times. It returns the outcome as an OpssBoolean wrapped in a new ValueHolder. The
 * function's declared parameters are fetched from BuiltInFunctionsHandler and checked against the
 * arguments by BoolEvaluator.validateParams. Only then does the function name choose the enum
 * constant, and with it the type-specific comparison. The result is true when that comparison
 * returns zero or less.
 */
package com.bea.security.providers.authorization.asi.ARME.evaluator;

import com.bea.security.providers.authorization.asi.ARME.exceptions.ArmeBoolEvalInternalException;
import com.bea.security.providers.authorization.asi.ARME.exceptions.ArmeRuntimeException;
import com.jalrazo.BadParameterException;

import java.text.Collator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.security.jps.internal.policystore.OESLogger;
import oracle.security.jps.service.policystore.info.BuiltInFunctionsHandler;
import oracle.security.jps.service.policystore.info.BuiltInFunctionsHandler.LessThanEqualFunctions;
import oracle.security.jps.service.policystore.info.BuiltInFunctionsHandler.SupportedArgTypes;
import oracle.security.jps.service.policystore.info.FunctionEntry;
import oracle.security.jps.service.policystore.info.OpssBoolean;
import oracle.security.jps.service.policystore.info.OpssDate;
import oracle.security.jps.service.policystore.info.OpssDateTime;
import oracle.security.jps.service.policystore.info.OpssDouble;
import oracle.security.jps.service.policystore.info.OpssInteger;
import oracle.security.jps.service.policystore.info.OpssTime;
import oracle.security.jps.service.policystore.info.VarArgsInfo;
import oracle.security.jps.service.policystore.info.common.InvalidArgumentException;

public class LessThanEqualEvaluationFunction
                extends BaseEvaluationFunction
                implements BuiltInEvaluationFunction
{
    private static final Logger LOGGER = OESLogger.getLogger(OESLogger.ATZ_PROVIDER, LessThanEqualEvaluationFunction.class);    

    /**
     * Null name or arguments are rejected before any lookup.
     */
    public ValueHolder evaluate(ValueHolder[] args, String funcName) throws ArmeRuntimeException, BadParameterException, ArmeBoolEvalInternalException {

        if (funcName == null) {
            throw new BadParameterException("Function name is null");
        }
        if (args == null) {
            throw new BadParameterException("Function arguments are null");
        }

        boolean result = false;

        try {
            SupportedArgTypes[] params = BuiltInFunctionsHandler.getFunctionInputParameters(funcName);
            VarArgsInfo varArgs = BuiltInFunctionsHandler.getFunctionVarArgsInfo(funcName);
            List<FunctionEntry.ARG_TYPE> paramValueTypes = BuiltInFunctionsHandler.getFunctionParameterValueTypes(funcName);

            // Validation runs before any cast, and the branches below read only args[0] and
            // args[1], casting them to the types of the chosen function.
            BoolEvaluator.validateParams(params, paramValueTypes, varArgs, args);
            LessThanEqualFunctions func = null;
            try {
                // valueOf throws for a name that is not a LessThanEqualFunctions constant. That
                // failure is logged and turned into ArmeBoolEvalInternalException.
                func = LessThanEqualFunctions.valueOf(funcName);
            } catch (Exception ex) {
                String message = "Unknown function " + funcName;
                LOGGER.log(Level.SEVERE, "JPS-03180", message);
                throw new ArmeBoolEvalInternalException(message, "comp enum error");
            }

            // A constant that matches none of these branches leaves result false.
            if (func == LessThanEqualFunctions.DATE_LESS_THAN_OR_EQUAL) {
                OpssDate param0 = (OpssDate) args[0].getValue();
                OpssDate param1 = (OpssDate) args[1].getValue();
                int cmp = OpssDate.compare(param0, param1);
                result = (cmp <= 0);
            } else if (func == LessThanEqualFunctions.INTEGER_LESS_THAN_OR_EQUAL) {
                OpssInteger param0 = (OpssInteger) args[0].getValue();
                OpssInteger param1 = (OpssInteger) args[1].getValue();
                int cmp = OpssInteger.compare(param0, param1);
                result = (cmp <= 0);
            } else if (func == LessThanEqualFunctions.DOUBLE_LESS_THAN_OR_EQUAL) {
                OpssDouble param0 = (OpssDouble) args[0].getValue();
                OpssDouble param1 = (OpssDouble) args[1].getValue();
                int cmp = OpssDouble.compare(param0, param1);
                result = (cmp <= 0);
            } else if (func == LessThanEqualFunctions.STRING_LESS_THAN_OR_EQUAL) {
                String param0 = args[0].getValue().toString();
                String param1 = args[1].getValue().toString();
                // Collator.getInstance uses the default locale, so order follows locale collation,
                // not code points. In English, "apple" sorts before "Banana" although 'B' precedes
                // 'a' as a character.
                Collator c = Collator.getInstance();
                int cmp = c.compare(param0, param1);
                result = (cmp <= 0);
            } else if (func == LessThanEqualFunctions.TIME_LESS_THAN_OR_EQUAL) {
                OpssTime param0 = (OpssTime) args[0].getValue();
                OpssTime param1 = (OpssTime) args[1].getValue();
                int cmp = OpssTime.compare(param0, param1);
                result = (cmp <= 0);
            } else if (func == LessThanEqualFunctions.DATE_TIME_LESS_THAN_OR_EQUAL) {
                OpssDateTime param0 = (OpssDateTime) args[0].getValue();
                OpssDateTime param1 = (OpssDateTime) args[1].getValue();
                int cmp = OpssDateTime.compare(param0, param1);
                result = (cmp <= 0);
            }
        } catch (InvalidArgumentException ex) {
            // An InvalidArgumentException from the lookups or comparisons becomes
            // BadParameterException. Only its message is kept.
            throw new BadParameterException(ex.getMessage());
        }

        ValueHolder ret = new ValueHolder();
        // A new holder is always returned, holding false when no branch matched.
        ret.setValue(OpssBoolean.getOpssBoolean(result));
        return ret;
    }
}
