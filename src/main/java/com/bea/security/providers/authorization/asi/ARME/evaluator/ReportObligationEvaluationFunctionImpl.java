/*
 * Records the attribute assignments of one named obligation during evaluation, so they travel back
 * with the decision. The session behind the request handle supplies both the policy under
 * evaluation and the attribute lookup. It receives each assignment through addEvalObligation as an
 * obligation name, an assignment name and a value.
 */
package com.bea.security.providers.authorization.asi.ARME.evaluator;

import com.bea.security.providers.authorization.asi.ARME.exceptions.ArmeRuntimeException;
import com.bea.security.providers.authorization.asi.ARME.exceptions.CredvarException;
import com.bea.security.providers.authorization.asi.ARME.exceptions.NotReadyException;
import com.jalrazo.BadParameterException;
import com.jalrazo.arme.MissingAttributeException;
import com.jalrazo.util.AttributeElement;
import com.jalrazo.util.AttributeElementFactory;

import java.util.Arrays;
import java.util.Map;

import javax.security.auth.Subject;

import oracle.security.jps.az.common.info.AttributeAssignment;
import oracle.security.jps.az.common.info.ObligationEntry;
import oracle.security.jps.az.common.info.RuntimeRule;
import oracle.security.jps.service.policystore.info.DataType;

import weblogic.security.service.ContextHandler;
import weblogic.security.spi.Resource;

/**
 * Custom function report_obligation, run by BoolEvaluator for each obligation of a policy whose
 * condition is true.
 */
public class ReportObligationEvaluationFunctionImpl
{
    /**
     * True; records each assignment of the obligation named by args[0], on the rule of the policy
     * under evaluation, in the session (EvalSession.addEvalObligation). A literal assignment gives
     * its text, an attribute assignment the values of the session's attribute.
     */
    public boolean report_obligation(RequestHandle handle, Object[] args, Subject subject,
                                  Map roles, Resource resource, ContextHandler contextHandler)
        throws ArmeRuntimeException, BadParameterException, CredvarException, NotReadyException,
               MissingAttributeException
    {
        EvalSession session = (EvalSession) handle;
        // Only the first runtime rule of the current policy is consulted; obligations on any later
        // rule are not read.
        RuntimeRule rule = session.getCurrentPolicy().getRuntimeRule().get(0);
        for (ObligationEntry obligation : rule.getObligations())
        {
            // Names are compared with String.equals against args[0] as an object, so args[0] must
            // be an equal String. Every obligation with that name is reported, not just the first.
            if (!obligation.getName().equals(args[0]))
            {
                continue;
            }
            for (AttributeAssignment<? extends DataType> as : obligation.getAttributeAssignments())
            {
                Object value = null;
                // A literal value wins over an attribute reference. An assignment with neither is
                // recorded with a null value.
                if (as.getValue() != null)
                {
                    value = as.getValue().toString();
                }
                else if (as.getAttribute() != null)
                {
                    String name = as.getAttribute().getName();
                    // The lookup runs with typeCheck true. A null answer fails the whole function
                    // with MissingAttributeException rather than recording an empty value.
                    AttributeElement attr = session.getAttribute(name, true);
                    if (attr == null)
                    {
                        throw new MissingAttributeException("Attribute " + name + " not available", name);
                    }
                    // Attribute values become a fixed-size list of their strings, so a consumer
                    // sees a List here but a String for literals.
                    value = Arrays.asList(AttributeElementFactory.getASIValue(attr));
                }
                session.addEvalObligation(obligation.getName(), as.getName(), value);
            }
        }
        return true;
    }
}
