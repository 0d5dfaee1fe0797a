/*
 * Answers the server-name attribute (BoolEvaluator.CVAR_SERVERNAME) with the local host's name
 * from InetAddress.getLocalHost, stored on the session.
 */
package com.bea.security.providers.authorization.asi.ARME.evaluator;

import com.bea.security.providers.authorization.asi.ARME.exceptions.ArmeRuntimeException;
import com.jalrazo.BadParameterException;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Retrieves the name of the running server.
 */
public class ServerNameAttributeRetrieverImpl implements BuiltInAttributeRetriever {

    public String[] getHandledAttributeNames() {
        return new String[] {
            BoolEvaluator.CVAR_SERVERNAME
        };
    }

    public boolean getAttributeValue(EvalSession session, String attributeName)
        throws BadParameterException, ArmeRuntimeException
    {
        try {
            // The host name is looked up on every call; nothing is cached here.
            return BuiltInAttributeRetriever.store(session, attributeName, InetAddress.getLocalHost().getHostName());
        } catch (UnknownHostException e) {
            // When the local host cannot be resolved, nothing is stored and false is answered.
            return false;
        }
    }
}
