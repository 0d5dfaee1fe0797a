/*
 * Computes the intersection of two collection arguments for the policy evaluator. The first
 * argument is read as a ValueCollection and the second as a list, and the distinct elements
 * present in both are returned as a new collection wrapped in a ValueHolder. Arguments are first
 * validated against the signature registered for the function name.
 */
package com.bea.security.providers.authorization.asi.ARME.evaluator;

import com.bea.security.providers.authorization.asi.ARME.exceptions.ArmeBoolEvalInternalException;
import com.bea.security.providers.authorization.asi.ARME.exceptions.ArmeRuntimeException;
import com.jalrazo.BadParameterException;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.logging.Logger;

import oracle.security.jps.internal.policystore.OESLogger;
import oracle.security.jps.service.policystore.info.BuiltInFunctionsHandler;
import oracle.security.jps.service.policystore.info.DataType;
import oracle.security.jps.service.policystore.info.FunctionEntry;
import oracle.security.jps.service.policystore.info.ValueCollection;
import oracle.security.jps.service.policystore.info.VarArgsInfo;
import oracle.security.jps.service.policystore.info.common.InvalidArgumentException;
import oracle.security.jps.util.JpsBundle;
import oracle.security.jps.util.JpsBundleType;

public class IntersectionEvaluationFunction extends BaseEvaluationFunction
implements BuiltInEvaluationFunction
{
	private JpsBundle BUNDLE = JpsBundle.getResourceBundle(JpsBundleType.POLICYSTORE); 
	private static Logger LOGGER = OESLogger.getLogger(
			OESLogger.ATZ_PROVIDER, IntersectionEvaluationFunction.class);
	
	@Override
	public ValueHolder evaluate(ValueHolder[] args, String funcName) 
	throws ArmeRuntimeException, BadParameterException, 
	ArmeBoolEvalInternalException
	{
		if (funcName == null)
			throw new BadParameterException("Function name is null");
		if (args == null) {
			throw new BadParameterException("Function arguments are null");
		}
        
		ValueCollection result = null;
		
        try{
        	BuiltInFunctionsHandler.SupportedArgTypes[] params =BuiltInFunctionsHandler.getFunctionInputParameters(funcName);
 		    
 		    VarArgsInfo varArgs = BuiltInFunctionsHandler.getFunctionVarArgsInfo(funcName);
 		    
 		    List<FunctionEntry.ARG_TYPE> paramValueTypes = BuiltInFunctionsHandler.getFunctionParameterValueTypes(funcName);
 		    
 		    BoolEvaluator.validateParams(params, paramValueTypes, varArgs, args);
 		    
 		    ValueCollection param0 = args[0].getCollection();
 		    
 		    
 		    List<? extends DataType> plist1 = param0.getValues();
 		    
 		    List<? extends DataType> plist2 = args[1].getList();
 		    
 		    result = new ValueCollection(false);
 		    
 		    // A HashSet drops duplicates, so an element repeated in the first list appears only
 		    // once. Membership relies on the DataType equals and hashCode methods.
 		    HashSet<Object> hs = new HashSet<Object>();
 		    
 		    if (plist1 == null)
 		    {
 		    	if (plist2 != null)
 		    		hs.addAll(plist2);
 		    }
 		    else if (plist2 == null)
 		    	hs.addAll(plist1);
 		    else
 		    {
 		    	for (DataType element : plist1)
 		    	{
 		    		// contains scans the second list linearly, so cost grows with the product of
 		    		// the two list sizes. For example, [a, b, b] intersected with [b, c] gives
 		    		// [b].
 		    		if (plist2.contains(element))
 		    			hs.add(element);
 		    	}
 		    }
 		    
 		    DataType[] array = new DataType [hs.size()];
 		    // Element order in the result follows HashSet iteration, not the order of either input
 		    // list.
 		    array = hs.toArray(array);
 		    
 		    result.setValues(Arrays.asList(array));
 		    
 		    
        }
        catch(InvalidArgumentException ex){
        	// Registry and validation failures surface as a BadParameterException carrying the
        	// original message.
        	throw new BadParameterException(ex.getMessage());
        }
 				
		
		ValueHolder ret = new ValueHolder();
		ret.setCollection(result);
        
        return ret;
	}

}
