package com.bea.security.providers.authorization.asi.ARME.common;

/**
 * Static helpers. A scope is an application (policy) name; scoped names are written
 * "<scope>!name".
 */
public class ArmeUtility {

    /**
     * The application scope of a fully-qualified name under the deployment parent
     * ("//app/policy/<x>" or null), or null when there is none.
     */
    public static String getScope(String deploymentParent, String fqName) {
        throw new UnsupportedOperationException("unwritten");
    }

    public static String getScopeFreePrivName(String scope, String privName) {
        throw new UnsupportedOperationException("unwritten");
    }

    public static String getScopeFreeResourceName(String scope, String resName) {
        throw new UnsupportedOperationException("unwritten");
    }

    public static String getScopeFreeQualifiedSubjectName(String scope, String subjName) {
        throw new UnsupportedOperationException("unwritten");
    }

    /**
     * The printed stack trace as text.
     */
    public static String getStackTrace(Throwable throwable) {
        throw new UnsupportedOperationException("unwritten");
    }
}
