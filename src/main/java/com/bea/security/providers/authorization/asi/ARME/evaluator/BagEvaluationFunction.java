/*
 * Builds a typed bag, a ValueCollection, from the values held by the argument holders of one of
 * the built-in bag functions. The function name first drives lookup of its declared parameter
 * types, value types and variable-argument info from BuiltInFunctionsHandler, and
 * BoolEvaluator.validateParams checks these against the arguments. Only then is the name mapped to
 * a TypeBagFunctions constant that picks the branch. Each branch casts every argument value to the
 * matching Opss type in argument order, stores the list in a new collection and returns it wrapped
 * in a fresh ValueHolder.
 */
package com.bea.security.providers.authorization.asi.ARME.evaluator;

import com.bea.security.providers.authorization.asi.ARME.exceptions.ArmeBoolEvalInternalException;
import com.bea.security.providers.authorization.asi.ARME.exceptions.ArmeRuntimeException;
import com.jalrazo.BadParameterException;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.security.jps.internal.policystore.OESLogger;
import oracle.security.jps.service.policystore.info.BuiltInFunctionsHandler;
import oracle.security.jps.service.policystore.info.FunctionEntry;
import oracle.security.jps.service.policystore.info.OpssAnyURI;
import oracle.security.jps.service.policystore.info.OpssBase64Binary;
import oracle.security.jps.service.policystore.info.OpssBoolean;
import oracle.security.jps.service.policystore.info.OpssDNSName;
import oracle.security.jps.service.policystore.info.OpssDate;
import oracle.security.jps.service.policystore.info.OpssDateTime;
import oracle.security.jps.service.policystore.info.OpssDayTimeDuration;
import oracle.security.jps.service.policystore.info.OpssDouble;
import oracle.security.jps.service.policystore.info.OpssHexBinary;
import oracle.security.jps.service.policystore.info.OpssIPAddress;
import oracle.security.jps.service.policystore.info.OpssInteger;
import oracle.security.jps.service.policystore.info.OpssRFC822Name;
import oracle.security.jps.service.policystore.info.OpssString;
import oracle.security.jps.service.policystore.info.OpssTime;
import oracle.security.jps.service.policystore.info.OpssX500Name;
import oracle.security.jps.service.policystore.info.OpssYearMonthDuration;
import oracle.security.jps.service.policystore.info.ValueCollection;
import oracle.security.jps.service.policystore.info.VarArgsInfo;
import oracle.security.jps.service.policystore.info.common.InvalidArgumentException;
import oracle.security.jps.util.JpsBundle;
import oracle.security.jps.util.JpsBundleType;

public class BagEvaluationFunction
        extends BaseEvaluationFunction
        implements BuiltInEvaluationFunction {

    private JpsBundle BUNDLE = JpsBundle.getResourceBundle(JpsBundleType.POLICYSTORE);
    /**
     * Shared by all instances; used here only to report function names that match no enum
     * constant.
     */
    private static Logger LOGGER = OESLogger.getLogger(OESLogger.ATZ_PROVIDER, BagEvaluationFunction.class);

    /**
     * Arguments are copied by position, so the bag keeps their order and any duplicates; funcName
     * must match a TypeBagFunctions constant name exactly.
     */
    @Override
    public ValueHolder evaluate(ValueHolder[] args, String funcName)
            throws ArmeRuntimeException,
            BadParameterException,
            ArmeBoolEvalInternalException {
        // A null name is rejected before any lookup, as a BadParameterException rather than an
        // internal error.
        if (funcName == null) {
            throw new BadParameterException("Function name is null");
        }
        // Stays null if the matched constant has no branch below, in which case the returned
        // holder carries a null collection.
        ValueCollection result = null;
        try {
            // Validation against the declared signature runs before the name is matched to an enum
            // constant; an InvalidArgumentException from anywhere in this block is turned into
            // BadParameterException by the outer catch.
            BuiltInFunctionsHandler.SupportedArgTypes[] params = BuiltInFunctionsHandler.getFunctionInputParameters(funcName);
            VarArgsInfo varArgs = BuiltInFunctionsHandler.getFunctionVarArgsInfo(funcName);
            List<FunctionEntry.ARG_TYPE> paramValueTypes = BuiltInFunctionsHandler.getFunctionParameterValueTypes(funcName);
            // The casts in the branches are not guarded themselves; a value of another Opss type
            // would throw ClassCastException, which no catch here handles.
            BoolEvaluator.validateParams(params, paramValueTypes, varArgs, args);

            BuiltInFunctionsHandler.TypeBagFunctions func = null;
            try {
                // valueOf matches the exact constant name, so any difference in case or spelling
                // lands in the catch below.
                func = BuiltInFunctionsHandler.TypeBagFunctions.valueOf(funcName);
            } catch (Exception ex) {
                // Any failure of valueOf becomes an internal evaluation error naming the unknown
                // function, logged at SEVERE before it is thrown.
                String message = "Unknown function " + funcName;
                LOGGER.log(Level.SEVERE, "JPS-03180", message);
                throw new ArmeBoolEvalInternalException(message, "comp enum error");
            }
            // Null args count as zero arguments; if validation lets them through, STRING_BAG, for
            // example, returns a holder whose collection has an empty list.
            int argsize = (args == null ? 0 : args.length);
            // Branches differ only in element type; for example, STRING_BAG with three holders
            // whose values are OpssString objects yields a three-element list of those objects, in
            // argument order.
            if (func == BuiltInFunctionsHandler.TypeBagFunctions.STRING_BAG) {
                List<OpssString> list = (new ArrayList<OpssString>());
                for (int i = 0; i < argsize; i++) {
                    // A null holder in args would throw NullPointerException here, while a holder
                    // with a null value adds a null element.
                    list.add((OpssString) args[i].getValue());
                }
                // Each branch builds a new collection, so no bag is shared between calls.
                result = (new ValueCollection());
                result.setValues(list);
            } else if (func == BuiltInFunctionsHandler.TypeBagFunctions.BOOLEAN_BAG) {
                List<OpssBoolean> list = (new ArrayList<OpssBoolean>());
                for (int i = 0; i < argsize; i++) {
                    list.add((OpssBoolean) args[i].getValue());
                }
                result = (new ValueCollection());
                result.setValues(list);
            } else if (func == BuiltInFunctionsHandler.TypeBagFunctions.INTEGER_BAG) {
                List<OpssInteger> list = (new ArrayList<OpssInteger>());
                for (int i = 0; i < argsize; i++) {
                    list.add((OpssInteger) args[i].getValue());
                }
                result = (new ValueCollection());
                result.setValues(list);
            } else if (func == BuiltInFunctionsHandler.TypeBagFunctions.DOUBLE_BAG) {
                List<OpssDouble> list = (new ArrayList<OpssDouble>());
                for (int i = 0; i < argsize; i++) {
                    list.add((OpssDouble) args[i].getValue());
                }
                result = (new ValueCollection());
                result.setValues(list);
            } else if (func == BuiltInFunctionsHandler.TypeBagFunctions.DATE_BAG) {
                List<OpssDate> list = (new ArrayList<OpssDate>());
                for (int i = 0; i < argsize; i++) {
                    list.add((OpssDate) args[i].getValue());
                }
                result = (new ValueCollection());
                result.setValues(list);
            } else if (func == BuiltInFunctionsHandler.TypeBagFunctions.TIME_BAG) {
                List<OpssTime> list = (new ArrayList<OpssTime>());
                for (int i = 0; i < argsize; i++) {
                    list.add((OpssTime) args[i].getValue());
                }
                result = (new ValueCollection());
                result.setValues(list);
            } else if (func == BuiltInFunctionsHandler.TypeBagFunctions.DATE_TIME_BAG) {
                List<OpssDateTime> list = (new ArrayList<OpssDateTime>());
                for (int i = 0; i < argsize; i++) {
                    list.add((OpssDateTime) args[i].getValue());
                }
                result = (new ValueCollection());
                result.setValues(list);
            } else if (func == BuiltInFunctionsHandler.TypeBagFunctions.ANY_URI_BAG) {
                List<OpssAnyURI> list = (new ArrayList<OpssAnyURI>());
                for (int i = 0; i < argsize; i++) {
                    list.add((OpssAnyURI) args[i].getValue());
                }
                result = (new ValueCollection());
                result.setValues(list);
            } else if (func == BuiltInFunctionsHandler.TypeBagFunctions.HEX_BINARY_BAG) {
                List<OpssHexBinary> list = (new ArrayList<OpssHexBinary>());
                for (int i = 0; i < argsize; i++) {
                    list.add((OpssHexBinary) args[i].getValue());
                }
                result = (new ValueCollection());
                result.setValues(list);
            } else if (func == BuiltInFunctionsHandler.TypeBagFunctions.BASE64_BINARY_BAG) {
                List<OpssBase64Binary> list = (new ArrayList<OpssBase64Binary>());
                for (int i = 0; i < argsize; i++) {
                    list.add((OpssBase64Binary) args[i].getValue());
                }
                result = (new ValueCollection());
                result.setValues(list);
            } else if (func == BuiltInFunctionsHandler.TypeBagFunctions.DAY_TIME_DURATION_BAG) {
                // Day-time and year-month durations are different element types with separate
                // bags.
                List<OpssDayTimeDuration> list = (new ArrayList<OpssDayTimeDuration>());
                for (int i = 0; i < argsize; i++) {
                    list.add((OpssDayTimeDuration) args[i].getValue());
                }
                result = (new ValueCollection());
                result.setValues(list);
            } else if (func == BuiltInFunctionsHandler.TypeBagFunctions.YEAR_MONTH_DURATION_BAG) {
                List<OpssYearMonthDuration> list = (new ArrayList<OpssYearMonthDuration>());
                for (int i = 0; i < argsize; i++) {
                    list.add((OpssYearMonthDuration) args[i].getValue());                }
                result = (new ValueCollection());
                result.setValues(list);
            } else if (func == BuiltInFunctionsHandler.TypeBagFunctions.X500_NAME_BAG) {
                List<OpssX500Name> list = (new ArrayList<OpssX500Name>());
                for (int i = 0; i < argsize; i++) {
                    list.add((OpssX500Name) args[i].getValue());
                }
                result = (new ValueCollection());
                result.setValues(list);
            } else if (func == BuiltInFunctionsHandler.TypeBagFunctions.RFC822_NAME_BAG) {
                List<OpssRFC822Name> list = (new ArrayList<OpssRFC822Name>());
                for (int i = 0; i < argsize; i++) {
                    list.add((OpssRFC822Name) args[i].getValue());
                }
                result = (new ValueCollection());
                result.setValues(list);
            } else if (func == BuiltInFunctionsHandler.TypeBagFunctions.IP_ADDRESS_BAG) {
                List<OpssIPAddress> list = (new ArrayList<OpssIPAddress>());
                for (int i = 0; i < argsize; i++) {
                    list.add((OpssIPAddress) args[i].getValue());
                }
                result = (new ValueCollection());
                result.setValues(list);
            } else if (func == BuiltInFunctionsHandler.TypeBagFunctions.DNS_NAME_BAG) {
                List<OpssDNSName> list = (new ArrayList<OpssDNSName>());
                for (int i = 0; i < argsize; i++) {
                    list.add((OpssDNSName) args[i].getValue());
                }
                result = (new ValueCollection());
                result.setValues(list);
            }

        } catch (InvalidArgumentException ex) {
            // Only the message is carried over; the original exception is not chained as the
            // cause.
            throw new BadParameterException(ex.getMessage());
        }
        // A new holder is created on every call that gets this far, including when result is null.
        ValueHolder ret = new ValueHolder();
        ret.setCollection(result);
        return ret;
    }
}
