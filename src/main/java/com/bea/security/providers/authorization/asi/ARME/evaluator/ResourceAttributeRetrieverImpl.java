/*
 * Supplies the resource built-in attributes. Each name is computed on demand from the session's
 * resource name, the request's access element or the engine's deployment parent. The value is then
 * saved through BuiltInAttributeRetriever.store, whose boolean becomes the answer.
 */
package com.bea.security.providers.authorization.asi.ARME.evaluator;

import com.bea.security.providers.authorization.asi.ARME.engine.ARME;
import com.bea.security.providers.authorization.asi.ARME.exceptions.ArmeRuntimeException;
import com.bea.security.providers.authorization.asi.Text;
import com.jalrazo.BadParameterException;
import com.jalrazo.arme.AccessElement;

/**
 * Retrieves the requested resource's name, type, qualified and relative name, and its application.
 */
public class ResourceAttributeRetrieverImpl implements BuiltInAttributeRetriever {

    /**
     * These six names route lookups here. The last branch of getAttributeValue assumes that any
     * name not matched earlier is SYS_APP_Q.
     */
    public String[] getHandledAttributeNames() {
        return new String[] {
            "SYS_OBJ",
            "SYS_OBJ_TYPE",
            "SYS_OBJ_Q",
            "SYS_OBJ_REL",
            "SYS_APP",
            "SYS_APP_Q"
        };
    }

    public boolean getAttributeValue(EvalSession session, String attributeName)
        throws BadParameterException, ArmeRuntimeException
    {
        AccessElement request = session.getExtendedContext().getAccessElement();
        String qualified = session.getResourceName();
        Object value;
        if (attributeName.equals("SYS_OBJ")) {
            // The policy's naming model extracts the leaf of the qualified name.
            value = session.getPolicy().objects().namingModel().getLeafName(qualified);
        } else if (attributeName.equals("SYS_OBJ_TYPE")) {
            value = request.getResourceType();
        } else if (attributeName.equals("SYS_OBJ_Q")) {
            value = qualified;
        } else if (attributeName.equals("SYS_OBJ_REL")) {
            // the resource name within its application
            value = request.getResource();
        } else if (attributeName.equals("SYS_APP")) {
            value = session.getApplicationName();
        } else {
            // the qualified name up to the application, as the object name starts
            String parent = ARME.getInstance().getDeploymentParent();
            // When the engine has no deployment parent, ASI_POLICY_PREFIX_NOTERM takes its place
            // before ASI_OBJ_DELIM and the application name.
            value = ((parent == null) ? Text.ASI_POLICY_PREFIX_NOTERM : parent) + Text.ASI_OBJ_DELIM + session.getApplicationName();
        }
        return BuiltInAttributeRetriever.store(session, attributeName, value);
    }
}
