/*
 * Implements the higher-order bag functions by applying a named built-in function across the
 * values of bag arguments. evaluate resolves the applied function through the BoolEvaluator given
 * beforehand, then takes one of three paths: it maps the function over one bag, runs the two-bag
 * nested quantifiers, or hands the remaining arguments to applyEach. applyEach substitutes bag
 * values one bag at a time, recursing for each further bag, and stops at the first result that
 * decides the answer.
 */
package com.bea.security.providers.authorization.asi.ARME.evaluator;

import com.bea.security.providers.authorization.asi.ARME.exceptions.ArmeBoolEvalInternalException;
import com.bea.security.providers.authorization.asi.ARME.exceptions.ArmeRuntimeException;
import com.jalrazo.BadParameterException;

import java.util.ArrayList;
import java.util.List;

import oracle.security.jps.service.policystore.info.BuiltInFunctionsHandler.HigherOrderBagFunctions;
import oracle.security.jps.service.policystore.info.DataType;
import oracle.security.jps.service.policystore.info.OpssBoolean;

/**
 * Implements the higher-order bag built-ins (category HIGHER_ORDER_BAG_FUNCTIONS). The function
 * argument arrives as the function's name and is applied through the evaluator set with
 * setEvaluationContext.
 */
public class HigherOrderBagEvaluationFunction
                extends BaseEvaluationFunction
                implements BuiltInEvaluationFunction
{
    /**
     * Must be set before the first evaluate call; it is read only to look up the applied function
     * by name.
     */
    private BoolEvaluator evaluator;

    /**
     * BoolEvaluator hands itself over before every evaluate call.
     */
    public void setEvaluationContext(BoolEvaluator evaluator) {
        this.evaluator = evaluator;
    }

    /**
     * The first argument names a built-in function, which validates its own arguments on each
     * application to the others, a bag argument giving one of its values each time. Any-of and
     * any-of-any ask whether some such application gives true, all-of and all-of-all whether
     * every one does; all-of-any whether every value of the first bag gives true with some value
     * of the second, any-of-all whether some value of the first does with every value of the
     * second. Map gives the bag of the function's results on each value of a bag.
     */
    public ValueHolder evaluate(ValueHolder[] args, String funcName)
        throws ArmeRuntimeException, BadParameterException, ArmeBoolEvalInternalException
    {
        if (funcName == null) {
            throw new BadParameterException("Function name is null");
        }
        if (args == null || args.length < 2) {
            throw new BadParameterException(funcName + " expects a function and at least one argument");
        }
        HigherOrderBagFunctions func = function(HigherOrderBagFunctions.class, funcName);
        // The function argument is used as a lookup key through its string form.
        String applied = args[0].getValue().toString();
        BuiltInEvaluationFunction appliedFunc = evaluator.findBuiltInEvalFunc(applied);
        if (appliedFunc == null) {
            throw new ArmeBoolEvalInternalException("failed to find built-in evaluation function " + applied,
                                                    "evaluation function not found");
        }
        // Map applies the function to each value of the second argument, one value per call, and
        // collects the results in order; the results need not be boolean.
        if (func == HigherOrderBagFunctions.MAP) {
            List<DataType> values = new ArrayList<DataType>();
            for (DataType value : list(args[1])) {
                values.add(appliedFunc.evaluate(new ValueHolder[] { result(value) }, applied).getValue());
            }
            return result(values);
        }
        if (func == HigherOrderBagFunctions.ALL_OF_ANY || func == HigherOrderBagFunctions.ANY_OF_ALL) {
            if (args.length != 3) {
                throw new BadParameterException(funcName + " expects a function and two bags");
            }
            // Example: all-of-any over the bags {1,2} and {2,3} with an equality function asks,
            // for 1 and then for 2, whether some value of the second bag matches. Because 1
            // matches nothing, the answer is false. Any-of-all flips both quantifiers.
            boolean outerAll = func == HigherOrderBagFunctions.ALL_OF_ANY;
            for (DataType first : list(args[1])) {
                // The inner quantifier is the opposite of the outer one, and the first value whose
                // inner result differs from outerAll settles the whole answer.
                if (applyEach(appliedFunc, applied, new ValueHolder[] { result(first), args[2] }, !outerAll) != outerAll) {
                    return result(!outerAll);
                }
            }
            return result(outerAll);
        }
        // The remaining functions pass every argument after the function name. All-of and
        // all-of-all need every application to give true; any-of and any-of-any need only one.
        ValueHolder[] callArgs = new ValueHolder[args.length - 1];
        System.arraycopy(args, 1, callArgs, 0, callArgs.length);
        return result(applyEach(appliedFunc, applied, callArgs,
                                func == HigherOrderBagFunctions.ALL_OF || func == HigherOrderBagFunctions.ALL_OF_ALL));
    }

    /**
     * Applies the function with each value of the first bag among the arguments in its place, the
     * other bags in turn likewise; all asks whether every application gives true, otherwise
     * whether some does. An empty bag gives all.
     */
    private static boolean applyEach(BuiltInEvaluationFunction func, String funcName, ValueHolder[] args, boolean all)
        throws ArmeRuntimeException, BadParameterException, ArmeBoolEvalInternalException
    {
        // Finds the first bag among the arguments by its value type; single values keep their
        // positions.
        int bag = 0;
        while (bag < args.length && args[bag].getValueType() != ValueHolder.ValueType.LITERAL_LIST) {
            bag++;
        }
        if (bag == args.length) {
            // With no bag left, every argument is a single value, so the function runs once and
            // must return an OpssBoolean.
            DataType value = func.evaluate(args, funcName).getValue();
            if (!(value instanceof OpssBoolean)) {
                throw new BadParameterException(funcName + " is not a boolean function");
            }
            return ((OpssBoolean) value).booleanValue();
        }
        for (DataType value : list(args[bag])) {
            // Cloning leaves the caller's array intact for the next value, and the recursion then
            // expands the next bag. Two bags of sizes 2 and 3 therefore give up to 6 applications.
            ValueHolder[] callArgs = args.clone();
            callArgs[bag] = result(value);
            // The loop stops at the first application whose answer differs from all: a false in
            // all mode or a true in any mode settles the result.
            if (applyEach(func, funcName, callArgs, all) != all) {
                return !all;
            }
        }
        return all;
    }
}
