/*
 * Subclasses follow one order: validate the argument holders against the catalog entry for
 * funcName, map funcName to a constant of their category enum with function, read bag arguments
 * with list, and wrap the computed DataType, boolean or list in a new ValueHolder with a result
 * overload. Catalog errors surface as BadParameterException and unknown names as
 * ArmeBoolEvalInternalException. compare orders typed values. The only state is the logger.
 */
package com.bea.security.providers.authorization.asi.ARME.evaluator;

import com.bea.security.providers.authorization.asi.ARME.exceptions.ArmeBoolEvalInternalException;
import com.jalrazo.BadParameterException;

import java.text.Collator;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.security.jps.internal.policystore.OESLogger;
import oracle.security.jps.service.policystore.info.BuiltInFunctionsHandler;
import oracle.security.jps.service.policystore.info.DataType;
import oracle.security.jps.service.policystore.info.OpssBoolean;
import oracle.security.jps.service.policystore.info.OpssDate;
import oracle.security.jps.service.policystore.info.OpssDateTime;
import oracle.security.jps.service.policystore.info.OpssDouble;
import oracle.security.jps.service.policystore.info.OpssInteger;
import oracle.security.jps.service.policystore.info.OpssTime;
import oracle.security.jps.service.policystore.info.ValueCollection;
import oracle.security.jps.service.policystore.info.common.InvalidArgumentException;

/**
 * Common superclass of the built-in function evaluators. It fixes no evaluate signature; it holds
 * the steps the evaluators share: checking the arguments against the function catalog, looking
 * the name up among its category's functions, ordering values and wrapping a result.
 */
public abstract class BaseEvaluationFunction {

    /**
     * Static and shared by all evaluators; only function logs through it.
     */
    private static final Logger LOGGER = OESLogger.getLogger(OESLogger.ATZ_PROVIDER, BaseEvaluationFunction.class);

    /**
     * Rejects a null name or argument array, then checks the arguments against the catalog's
     * parameters for the function with BoolEvaluator.validateParams.
     */
    static void validate(ValueHolder[] args, String funcName)
        throws BadParameterException
    {
        // Checked before the catalog calls, so a null name never reaches BuiltInFunctionsHandler.
        if (funcName == null) {
            throw new BadParameterException("Function name is null");
        }
        if (args == null) {
            throw new BadParameterException("Function arguments are null");
        }
        try {
            // The parameters, their value types and the var-args flag all come from the catalog
            // entry for the same name; validateParams compares args against them.
            BoolEvaluator.validateParams(BuiltInFunctionsHandler.getFunctionInputParameters(funcName),
                                         BuiltInFunctionsHandler.getFunctionParameterValueTypes(funcName),
                                         BuiltInFunctionsHandler.getFunctionVarArgsInfo(funcName), args);
        } catch (InvalidArgumentException ex) {
            // Only the message is kept; the InvalidArgumentException is not attached as a cause.
            throw new BadParameterException(ex.getMessage());
        }
    }

    /**
     * The constant of that name among a category's functions; any other name is logged and ends
     * as ArmeBoolEvalInternalException, as in the comparison evaluators.
     */
    static <E extends Enum<E>> E function(Class<E> functions, String funcName)
        throws ArmeBoolEvalInternalException
    {
        try {
            // Enum.valueOf throws IllegalArgumentException for an unknown name and
            // NullPointerException for a null one; catching Exception turns both into the same
            // error. The match is exact and case-sensitive.
            return Enum.valueOf(functions, funcName);
        } catch (Exception ex) {
            String message = "Unknown function " + funcName;
            // The code string is the log message at SEVERE, and the text is its single parameter.
            LOGGER.log(Level.SEVERE, "JPS-03180", message);
            throw new ArmeBoolEvalInternalException(message, "comp enum error");
        }
    }

    /**
     * The values of a bag argument; a holder without a list counts as an empty bag.
     */
    static List<? extends DataType> list(ValueHolder arg)
    {
        List<? extends DataType> values = arg.getList();
        // Example: BagSize of such a holder is 0, and AtLeastOneMember with it is false.
        return values == null ? Collections.<DataType>emptyList() : values;
    }

    /**
     * Orders two values of one ordered type with that type's compare; strings (and any other
     * type) by their text with the default-locale Collator, as the less-than functions do.
     */
    static int compare(DataType a, DataType b)
    {
        // Dispatches on a's type only. b is cast to the same class, so two values of different
        // ordered types throw ClassCastException.
        switch (a.getType()) {
        case INTEGER:
            return OpssInteger.compare((OpssInteger) a, (OpssInteger) b);
        case DOUBLE:
            return OpssDouble.compare((OpssDouble) a, (OpssDouble) b);
        case TIME:
            return OpssTime.compare((OpssTime) a, (OpssTime) b);
        case DATE:
            return OpssDate.compare((OpssDate) a, (OpssDate) b);
        case DATE_TIME:
            return OpssDateTime.compare((OpssDateTime) a, (OpssDateTime) b);
        default:
            // A Collator is obtained per call for the default locale, so string order can differ
            // between locales. The result is negative, zero or positive, like any compare.
            return Collator.getInstance().compare(a.toString(), b.toString());
        }
    }

    static ValueHolder result(DataType value)
    {
        ValueHolder ret = new ValueHolder();
        // Each call builds a new holder, so results are never shared between calls.
        ret.setValue(value);
        return ret;
    }

    static ValueHolder result(boolean value)
    {
        // The OpssBoolean for the flag goes through the DataType overload.
        return result(OpssBoolean.getOpssBoolean(value));
    }

    /**
     * A holder of a new bag (not a set) of the values, as the intersection function gives.
     */
    static ValueHolder result(List<? extends DataType> values)
    {
        ValueCollection collection = new ValueCollection(false);
        collection.setValues(values);
        ValueHolder ret = new ValueHolder();
        ret.setCollection(collection);
        return ret;
    }
}
