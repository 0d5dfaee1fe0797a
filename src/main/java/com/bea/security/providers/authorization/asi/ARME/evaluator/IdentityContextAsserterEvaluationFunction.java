/*
 * Tests a claim in the request's identity context. evaluate reads the serialized identity context
 * attribute from the request handle and parses it into a Context. It then looks up the claim named
 * by the first argument and compares the claim's value with the second argument. A context that
 * cannot be read or parsed raises ArmeRuntimeException, while a claim the context does not know
 * yields false.
 */
package com.bea.security.providers.authorization.asi.ARME.evaluator;

import com.bea.security.providers.authorization.asi.ARME.exceptions.ArmeBoolEvalInternalException;
import com.bea.security.providers.authorization.asi.ARME.exceptions.ArmeRuntimeException;
import com.bea.security.providers.authorization.asi.ARME.exceptions.CredvarException;
import com.bea.security.providers.authorization.asi.ARME.exceptions.NotReadyException;
import com.jalrazo.BadParameterException;
import com.jalrazo.util.AttributeElement;

import java.io.UnsupportedEncodingException;

import java.util.Map;

import javax.security.auth.Subject;

import oracle.security.idm.IdentityContext.Claim;
import oracle.security.idm.IdentityContext.Context;
import oracle.security.idm.IdentityContext.UnknownClaimException;

import weblogic.security.service.ContextHandler;
import weblogic.security.spi.Resource;

/**
 * Implements the runtime identity-context asserter built-ins (category
 * RUNTIME_ID_ASSERTER_FUNCTION), the counterpart of IdentityContextRetrieverEvaluationFunction.
 */
public class IdentityContextAsserterEvaluationFunction extends ExtendedEvaluationFunction
{
    public ValueHolder evaluate(String funcName, RequestHandle requestHandle, ValueHolder[] args,
                                Subject subject, Map roles, Resource resource,
                                ContextHandler contextHandler)
        throws ArmeRuntimeException, BadParameterException, CredvarException, ArmeBoolEvalInternalException
    {
        // True when the request's identity context holds the claim named by the first argument
        // with the value of the second.
        try {
            // A request handle is required here. When the attribute is absent, the evaluation
            // fails instead of returning false.
            AttributeElement attr = requestHandle.getAttribute("ORACLE_IDM_IDENTITY_CONTEXT_2.0", false);
            if (attr == null) {
                throw new ArmeRuntimeException("Unable to acquire ID Context from request handle");
            }
            // Two arguments are expected and read without checking. Both are taken by their string
            // form, and the attribute value is cast to String.
            Claim claim = new Context((String) attr.getValue()).getClaim(args[0].getValue().toString());
            // The match uses equals against the second argument's string form, so only an exact
            // match gives true.
            return BaseEvaluationFunction.result(claim.getValue().equals(args[1].getValue().toString()));
        } catch (UnknownClaimException e) {
            // An unknown claim counts as a non-match, not as an error.
            return BaseEvaluationFunction.result(false);
        } catch (UnsupportedEncodingException | NotReadyException e) {
            // Only the toString text of the encoding or readiness failure is carried into the new
            // exception.
            throw new ArmeRuntimeException(e.toString());
        }
    }
}
