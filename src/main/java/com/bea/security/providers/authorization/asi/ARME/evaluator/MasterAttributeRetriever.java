package com.bea.security.providers.authorization.asi.ARME.evaluator;

import com.bea.security.providers.authorization.asi.ARME.common.AttributeValue;
import com.bea.security.providers.authorization.asi.ARME.exceptions.ArmeRuntimeException;
import com.bea.security.providers.authorization.asi.ARME.exceptions.CredvarException;
import com.bea.security.providers.authorization.asi.ARME.exceptions.NotReadyException;
import com.bea.security.providers.authorization.asi.ExtendedContext;
import com.jalrazo.BadParameterException;

import java.util.Map;

/**
 * Registry of the custom (plug-in) attribute retrievers, the counterpart of
 * MasterEvaluationFunction. It answers an attribute by calling the retriever that handles its
 * name; the value ends up in the session.
 */
public class MasterAttributeRetriever {

    /**
     * Loads and installs the named retriever classes; mbeanAttrs is handed to their init.
     */
    public MasterAttributeRetriever(String[] retrieverClassNames, Map mbeanAttrs)
        throws BadParameterException
    {
        throw new UnsupportedOperationException("unwritten");
    }

    public void installRetriever(Object retriever)
        throws BadParameterException
    {
        throw new UnsupportedOperationException("unwritten");
    }

    /**
     * Rescans the installed retrievers that handle any attribute name.
     */
    public void refreshUniversalRetrievers()
        throws BadParameterException
    {
        throw new UnsupportedOperationException("unwritten");
    }

    /**
     * Computes the attribute with the retriever that handles it and stores it in the session.
     * Returns false when no retriever produced a value.
     */
    public boolean getAttributeValue(String name, EvalSession session, ExtendedContext context)
        throws ArmeRuntimeException, BadParameterException, CredvarException, NotReadyException
    {
        throw new UnsupportedOperationException("unwritten");
    }

    /**
     * Shuts the installed retrievers down.
     */
    public void shutdown()
    {
        throw new UnsupportedOperationException("unwritten");
    }

    /**
     * Converts a context or plug-in object to an AttributeValue: an AttributeValue passes through,
     * a RuntimeAttribute, a String, a collection or array and any other object are converted.
     * Returns non-null for a present value.
     */
    public static AttributeValue transportObjectToAttributeValue(String name, Object value)
        throws BadParameterException
    {
        throw new UnsupportedOperationException("unwritten");
    }
}
