/*
 * Supplies the user built-ins from the session's user id and directory; the requested attribute
 * name picks a plain or a qualified form, which is then stored in the session.
 */
package com.bea.security.providers.authorization.asi.ARME.evaluator;

import com.bea.security.providers.authorization.asi.ARME.exceptions.ArmeRuntimeException;
import com.bea.security.providers.authorization.asi.Text;
import com.jalrazo.BadParameterException;

/**
 * Retrieves the request's user id and directory, plain and qualified.
 */
public class UserAttributeRetrieverImpl implements BuiltInAttributeRetriever {

    public String[] getHandledAttributeNames() {
        return new String[] {
            "userid",
            "SYS_USER",
            "SYS_USER_Q",
            "SYS_DIR",
            "SYS_DIR_Q"
        };
    }

    public boolean getAttributeValue(EvalSession session, String attributeName)
        throws BadParameterException, ArmeRuntimeException
    {
        String user = session.getUserId();
        String directory = session.getUserDir();
        Object value;
        if (attributeName.equals("SYS_USER_Q")) {
            // The qualified user joins ASI_USER_PREFIX, the directory, ASI_USER_DELIM, the user
            // and a closing ASI_USER_DELIM; string concatenation writes a null part as the text
            // null.
            value = Text.ASI_USER_PREFIX + directory + Text.ASI_USER_DELIM + user + Text.ASI_USER_DELIM;
        } else if (attributeName.equals("SYS_DIR")) {
            value = directory;
        } else if (attributeName.equals("SYS_DIR_Q")) {
            value = Text.ASI_DIR_PREFIX + directory;
        } else {
            value = user;
        }
        return BuiltInAttributeRetriever.store(session, attributeName, value);
    }
}
