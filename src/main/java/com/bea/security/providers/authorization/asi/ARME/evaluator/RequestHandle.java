package com.bea.security.providers.authorization.asi.ARME.evaluator;

import com.bea.security.providers.authorization.asi.ARME.exceptions.ArmeRuntimeException;
import com.bea.security.providers.authorization.asi.ARME.exceptions.CredvarException;
import com.bea.security.providers.authorization.asi.ARME.exceptions.NotReadyException;
import com.jalrazo.BadParameterException;
import com.jalrazo.util.AttributeElement;

/**
 * The request handle given to every custom function as its first argument.
 */
public interface RequestHandle {

    /**
     * The request's attribute, looked up through the full chain (set, context, resource, input
     * attributes, then system and computed attributes).
     */
    AttributeElement getAttribute(String name, boolean typeCheck)
        throws ArmeRuntimeException, BadParameterException, CredvarException, NotReadyException;
}
