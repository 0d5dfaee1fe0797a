/*
 * Evaluates an IP membership test, returning true when the address in the first argument equals
 * any address in the list given as the second argument. After validating the arguments against the
 * registered signature, it accepts only the IP_ADDRESS_IS_IN function name and rejects any other
 * with an internal evaluation error.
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
import oracle.security.jps.service.policystore.info.OpssIPAddress;
import oracle.security.jps.service.policystore.info.VarArgsInfo;
import oracle.security.jps.service.policystore.info.common.InvalidArgumentException;

public class IpEvaluationFunctionImpl extends BaseEvaluationFunction 
{
    private static Logger LOGGER = OESLogger.getLogger(OESLogger.ATZ_PROVIDER, 
    		                                       IpEvaluationFunctionImpl.class);

	public String[] getHandledFunctionNames() {
		String [] funcName = new String[1];
		
		funcName[0] = "ip";

		return funcName;
	}

public boolean evaluate(ValueHolder[] args, String funcName) 
			throws ArmeRuntimeException, BadParameterException, ArmeBoolEvalInternalException{
		if (funcName == null)
            throw new BadParameterException("Function name is null");
        if (args == null) {
            throw new BadParameterException("Function arguments are null");
        }
              
        boolean result = false;
        
        try{
        	BuiltInFunctionsHandler.SupportedArgTypes[] params =BuiltInFunctionsHandler.getFunctionInputParameters(funcName);
 		    VarArgsInfo varArgs = BuiltInFunctionsHandler.getFunctionVarArgsInfo(funcName);
 		   List<FunctionEntry.ARG_TYPE> paramValueTypes = BuiltInFunctionsHandler.getFunctionParameterValueTypes(funcName);
 		   BoolEvaluator.validateParams(params, paramValueTypes, varArgs, args);
 		   
 		  
 		   // Any other function name is logged at SEVERE with code JPS-03180 and then rejected.
 		   if (!funcName.equals(BuiltInFunctionsHandler.TypeIsInFunctions.IP_ADDRESS_IS_IN.name()))
 		   {
 			   String message = "Unknown function " + funcName;
 			   LOGGER.log(Level.SEVERE, "JPS-03180", message);
 		      throw new ArmeBoolEvalInternalException(message, "comp enum error");
          
 		   }
 		   OpssIPAddress param0 = (OpssIPAddress)args[0].getValue();
           List<? extends DataType> plist = args[1].getList();
 		   // A null or empty list skips the loop and leaves the result false.
 		   if(plist!=null){
 			  int len = plist.size();
 			   
 			  for(int i=0; i<len; i++) {
 				 OpssIPAddress param1 = ((OpssIPAddress)plist.get(i)).getValue();
                result =  (param0 == null) ? (param1 == null) : 
                	    param0.equals(param1);
                if (result)
 					break;
 			  }
 		   }
 		   

        }catch(InvalidArgumentException ex){
        	// Registry and validation failures become a BadParameterException with the same
        	// message.
        	throw new BadParameterException(ex.getMessage());
        }
        
        return result;
	}
	
	private void logDebug(String log) {
		if (LOGGER.isLoggable(Level.FINE))
			LOGGER.fine(log);
	}

}
