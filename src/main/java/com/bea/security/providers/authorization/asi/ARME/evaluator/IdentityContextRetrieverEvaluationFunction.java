/*
 * Exposes three policy functions that read a typed claim from the identity context carried on an
 * authorization request, plus an evaluate dispatcher that picks one of them by function name. Each
 * typed method runs the same sequence. It checks the argument count and claim name, decodes the
 * encoded context string stored under a fixed request attribute, and confirms through a shared
 * static dictionary that the claim is declared with the expected Java type. It then reads the
 * claim from the decoded context and converts it. A claim unknown to the dictionary raises
 * RuntimeException, while a declared claim missing from this request's context raises
 * CredvarException.
 */
package com.bea.security.providers.authorization.asi.ARME.evaluator;

import com.bea.security.providers.authorization.asi.ARME.exceptions.ArmeBoolEvalInternalException;
import com.bea.security.providers.authorization.asi.ARME.exceptions.ArmeRuntimeException;
import com.bea.security.providers.authorization.asi.ARME.exceptions.CredvarException;
import com.bea.security.providers.authorization.asi.ARME.inspectablefunctions.Constants;
import com.jalrazo.BadParameterException;
import com.jalrazo.util.AttributeElement;

import java.util.List;
import java.util.Map;

import javax.security.auth.Subject;

import oracle.security.idm.IdentityContext.Claim;
import oracle.security.idm.IdentityContext.ClaimSchema;
import oracle.security.idm.IdentityContext.Context;
import oracle.security.idm.IdentityContext.UnknownClaimException;
import oracle.security.jps.service.policystore.info.BuiltInFunctionsHandler;
import oracle.security.jps.service.policystore.info.DataType;
import oracle.security.jps.service.policystore.info.FunctionEntry;
import oracle.security.jps.service.policystore.info.OpssBoolean;
import oracle.security.jps.service.policystore.info.OpssInteger;
import oracle.security.jps.service.policystore.info.OpssString;
import oracle.security.jps.service.policystore.info.VarArgsInfo;
import oracle.security.jps.service.policystore.info.common.InvalidArgumentException;

import weblogic.security.service.ContextHandler;
import weblogic.security.spi.Resource;

/**
 * This class defines the IdentityContext retriever methods available during runtime evaluation
 */
public class IdentityContextRetrieverEvaluationFunction extends ExtendedEvaluationFunction {
	
	// a dictionary to use with claim retrieval
	static Context dictCtx = new Context();
	
	/**
	 * Returns the named claim's raw text. The subject, roles, resource and context handler
	 * parameters are not read, so only the request handle and the claim-name argument affect the
	 * result.
	 */
	public OpssString GET_STRING_IDENTITY_CONTEXT(RequestHandle requestHandle, java.lang.Object[] args, 
			           Subject subject, Map roles, Resource resource, ContextHandler contextHandler) 
			           throws RuntimeException, CredvarException {
		
		// COUNT's ordinal is used as the exact number of arguments required. Any other length, or
		// a null claim name at the CLAIM_NAME position, is rejected before the request is touched.
		if (args.length != Constants.GET_IDC_FUNC_ARGS.COUNT.ordinal()
				|| args[Constants.GET_IDC_FUNC_ARGS.CLAIM_NAME.ordinal()] == null)
			throw new RuntimeException("Invalid arguments");
		
		// now attempt to get this context
		Context ctx = null;

		// The catch below also traps the RuntimeException thrown for a missing attribute, so
		// callers see it rewrapped as its toString text, prefixed by the exception class name.
		try {
			AttributeElement attr = requestHandle.getAttribute("ORACLE_IDM_IDENTITY_CONTEXT_2.0", false);
			if (attr == null) {
				// unable to get the context
				throw new RuntimeException("Unable to acquire ID Context from request handle");
			}
			
			// The cast assumes the attribute value is a String. Any other type produces a
			// ClassCastException, which the catch rewraps like any other decoding failure.
			String encodedCtxStr = (String)attr.getValue();
			ctx = new Context(encodedCtxStr);

		} catch(Exception e) {
			throw new RuntimeException(e.toString());
		}
		
		// get the claim name
		String claimName = args[Constants.GET_IDC_FUNC_ARGS.CLAIM_NAME.ordinal()].toString();
		
		// validate that this is a valid claim for this data type
		try {
			String claimErr = "Invalid ID Context attribute '" + claimName + "' for type '" + String.class.toString() + "'";

			// The lookup goes to the static dictionary rather than the request context, so a claim
			// name is checked against the declared schema even when this request never carries it.
			ClaimSchema claimS = dictCtx.getDictionary().getClaimSchema(claimName);

			// Class objects are compared by identity, so only a schema declaring exactly String
			// passes. A claim declared as Integer or Boolean must be read with its own function.
			if (claimS.getType() != String.class) {
				throw new RuntimeException(claimErr);
			}
			
		} catch(UnknownClaimException e) {
			// unable to find claim name
			throw new RuntimeException("Invalid ID Context attribute '" + claimName + "'");
			
		} 

		String returnValue = "";
		
		Claim claim = null;
		
		try {
			// Reached only after the schema check, so an UnknownClaimException here means the
			// claim is declared but absent from this request. That case is reported as an
			// unavailable credential variable rather than a bad argument.
			claim = ctx.getClaim(claimName);
			
			// get the claim value
			returnValue = claim.getValue();
			
		} catch(UnknownClaimException e) {
			// claim not available -- throw credvar exception
			throw new CredvarException("Attribute not available in ID Context", "cred var not available", claimName);
			
		}
		
		return new OpssString(returnValue);
	}
	
	/**
	 * Same sequence as the String variant, but the schema must declare Integer and the claim text
	 * is parsed as a decimal int.
	 */
	public OpssInteger GET_INTEGER_IDENTITY_CONTEXT(RequestHandle requestHandle, java.lang.Object[] args, 
			           Subject subject, Map roles, Resource resource, ContextHandler contextHandler) 
			           throws RuntimeException, CredvarException {
		
		if (args.length != Constants.GET_IDC_FUNC_ARGS.COUNT.ordinal()
				|| args[Constants.GET_IDC_FUNC_ARGS.CLAIM_NAME.ordinal()] == null)
			throw new RuntimeException("Invalid arguments");
		
		// now attempt to get this context
		Context ctx = null;

		try {
			AttributeElement attr = requestHandle.getAttribute("ORACLE_IDM_IDENTITY_CONTEXT_2.0", false);
			if (attr == null) {
				// unable to get the context
				throw new RuntimeException("Unable to acquire ID Context from request handle");
			}
			
			String encodedCtxStr = (String)attr.getValue();
			ctx = new Context(encodedCtxStr);

		} catch(Exception e) {
			throw new RuntimeException(e.toString());
		}
		
		// get the claim name
		String claimName = args[Constants.GET_IDC_FUNC_ARGS.CLAIM_NAME.ordinal()].toString();
		
		// validate that this is a valid claim for this data type
		try {
			String claimErr = "Invalid ID Context attribute '" + claimName + "' for type '" + Integer.class.toString() + "'";

			ClaimSchema claimS = dictCtx.getDictionary().getClaimSchema(claimName);

			if (claimS.getType() != Integer.class) {
				throw new RuntimeException(claimErr);
			}
			
		} catch(UnknownClaimException e) {
			// unable to find claim name
			throw new RuntimeException("Invalid ID Context attribute '" + claimName + "'");
			
		} 

		int returnValue = 0;
		
		Claim claim = null;
		
		try {
			claim = ctx.getClaim(claimName);
			
			// A claim value of "42" yields 42. A value of "4x", or one beyond the int range, fails
			// parsing and is reported with the offending text and the claim name.
			returnValue = Integer.parseInt(claim.getValue());

		} catch(NumberFormatException e) {
			throw new RuntimeException("Invalid value '" + claim.getValue() 
					+ "' for ID Context attribute '" + claimName + "'");
				
		} catch(UnknownClaimException e) {
			// claim not available -- throw credvar exception
			throw new CredvarException("Attribute not available in ID Context", "cred var not available", claimName);
			
		}
		
		return new OpssInteger(returnValue);
	}
	
	/**
	 * Same sequence as the String variant, with the schema required to declare Boolean.
	 */
	public OpssBoolean GET_BOOLEAN_IDENTITY_CONTEXT(RequestHandle requestHandle, java.lang.Object[] args, 
			           Subject subject, Map roles, Resource resource, ContextHandler contextHandler) 
			           throws RuntimeException, CredvarException {
		
		if (args.length != Constants.GET_IDC_FUNC_ARGS.COUNT.ordinal()
				|| args[Constants.GET_IDC_FUNC_ARGS.CLAIM_NAME.ordinal()] == null)
			throw new RuntimeException("Invalid arguments");
		
		// now attempt to get this context
		Context ctx = null;

		try {
			AttributeElement attr = requestHandle.getAttribute("ORACLE_IDM_IDENTITY_CONTEXT_2.0", false);
			if (attr == null) {
				// unable to get the context
				throw new RuntimeException("Unable to acquire ID Context from request handle");
			}
			
			String encodedCtxStr = (String)attr.getValue();
			ctx = new Context(encodedCtxStr);

		} catch(Exception e) {
			throw new RuntimeException(e.toString());
		}
		
		// get the claim name
		String claimName = args[Constants.GET_IDC_FUNC_ARGS.CLAIM_NAME.ordinal()].toString();
		
		// validate that this is a valid claim for this data type
		try {
			String claimErr = "Invalid ID Context attribute '" + claimName + "' for type '" + Boolean.class.toString() + "'";

			ClaimSchema claimS = dictCtx.getDictionary().getClaimSchema(claimName);

			if (claimS.getType() != Boolean.class) {
				throw new RuntimeException(claimErr);
			}
			
		} catch(UnknownClaimException e) {
			// unable to find claim name
			throw new RuntimeException("Invalid ID Context attribute '" + claimName + "'");
			
		} 

		boolean returnValue = false;
		
		Claim claim = null;
		
		try {
			claim = ctx.getClaim(claimName);
			
			// parseBoolean returns true only for the text "true" in any letter case. Values such
			// as "yes", "1" or an empty string all yield false rather than an error.
			returnValue = Boolean.parseBoolean(claim.getValue());

		} catch(NumberFormatException e) {
			throw new RuntimeException("Invalid value '" + claim.getValue() 
					+ "' for ID Context attribute '" + claimName + "'");
				
		} catch(UnknownClaimException e) {
			// claim not available -- throw credvar exception
			throw new CredvarException("Attribute not available in ID Context", "cred var not available", claimName);
			
		}
		
		return new OpssBoolean(returnValue);
	}
	/**
	 * Checks the call against the signature registered for funcName, routes it to the typed
	 * retriever of the same name, and wraps that retriever's result in a ValueHolder.
	 */
	@Override
	public ValueHolder evaluate(String funcName, RequestHandle requestHandle,
			ValueHolder[] args,Subject subject, Map roles, Resource resource,
			ContextHandler contextHandler) throws ArmeRuntimeException,
			BadParameterException, CredvarException,
			ArmeBoolEvalInternalException {
		
        if (funcName == null) {
			throw new BadParameterException("Function name is null");
		}
        if (args == null) {
			throw new BadParameterException("Function arguments are null");
		}
        
		DataType result = null;
		
        try{
        	// Signature metadata for funcName comes from the built-in function registry. An
        	// InvalidArgumentException from these lookups or from validation becomes a
        	// BadParameterException.
        	BuiltInFunctionsHandler.SupportedArgTypes[] params =BuiltInFunctionsHandler.getFunctionInputParameters(funcName);         
 		    VarArgsInfo  varArgs = BuiltInFunctionsHandler.getFunctionVarArgsInfo(funcName);
 		    List<FunctionEntry.ARG_TYPE> paramValueTypes = BuiltInFunctionsHandler.getFunctionParameterValueTypes(funcName);
 		    BoolEvaluator.validateParams(params, paramValueTypes, varArgs, args);
 		    
 		    // valueOf requires funcName to match an enum constant exactly and throws
 		    // IllegalArgumentException otherwise, which is not caught here.
 		    BuiltInFunctionsHandler.RuntimeIdentityContextRetriverFunctions  enumFun = BuiltInFunctionsHandler.RuntimeIdentityContextRetriverFunctions.valueOf(funcName);        
 		    
 		    if(enumFun == BuiltInFunctionsHandler.RuntimeIdentityContextRetriverFunctions.GET_BOOLEAN_IDENTITY_CONTEXT){        	
 		    	// The ValueHolder array is passed as the Object[] args of the typed methods, so
 		    	// their claim name comes from the holder at the CLAIM_NAME position.
 		    	result = GET_BOOLEAN_IDENTITY_CONTEXT(requestHandle,args,subject, roles,  resource,
 		    			 contextHandler);        	
 		    }
 		    else if(enumFun == BuiltInFunctionsHandler.RuntimeIdentityContextRetriverFunctions.GET_INTEGER_IDENTITY_CONTEXT){ 
 		    	result = GET_INTEGER_IDENTITY_CONTEXT(requestHandle,args,subject, roles,  resource,
		    			 contextHandler);
 		    }
 		    else if(enumFun == BuiltInFunctionsHandler.RuntimeIdentityContextRetriverFunctions.GET_STRING_IDENTITY_CONTEXT){        	
 		    	result = GET_STRING_IDENTITY_CONTEXT(requestHandle,args,subject, roles,  resource,
		    			 contextHandler);
 		    }

        }catch(InvalidArgumentException ex){
        	throw new BadParameterException(ex.getMessage());
        }
 		
 	    ValueHolder ret = new ValueHolder();
 	    ret.setValue(result);
		
		return ret;
	}
}
