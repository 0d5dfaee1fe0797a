/*
 * Static string helpers for scoped policy names. getScope derives an application scope from a name
 * under a deployment parent, and the three getScopeFree methods all strip that scope through the
 * single private removeScope. getStackTrace renders a throwable's trace as text. No state is kept,
 * so the methods can be called in any order.
 */
package com.bea.security.providers.authorization.asi.ARME.common;

import com.bea.security.providers.authorization.asi.Text;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Static helpers. A scope is an application (policy) name; scoped names are written
 * "<scope>!name".
 */
public class ArmeUtility {

    /**
     * The application scope of a fully-qualified name under the deployment parent
     * ("//app/policy/<x>" or null), or null when there is none. The scope is the first name
     * element below the parent: parent "//app/policy/org" and name "//app/policy/org/app/doc"
     * give "app".
     */
    public static String getScope(String deploymentParent, String fqName) {
        // Requiring the delimiter right after the parent stops a sibling such as the parent
        // followed by "X" from matching. A name equal to the parent also gives null.
        if (deploymentParent == null || fqName == null
                || !fqName.startsWith(deploymentParent + Text.ASI_OBJ_DELIM)) {
            return null;
        }
        String rest = fqName.substring(deploymentParent.length() + Text.ASI_OBJ_DELIM.length());
        int end = rest.indexOf(Text.ASI_OBJ_DELIM);
        // With no further delimiter, the whole remainder is the scope: parent "//app/policy/org"
        // and name "//app/policy/org/app" give "app".
        String scope = (end < 0) ? rest : rest.substring(0, end);
        // A delimiter directly after the parent leaves an empty scope, which is reported as null.
        return (scope.length() == 0) ? null : scope;
    }

    public static String getScopeFreePrivName(String scope, String privName) {
        return removeScope(scope, privName);
    }

    public static String getScopeFreeResourceName(String scope, String resName) {
        return removeScope(scope, resName);
    }

    public static String getScopeFreeQualifiedSubjectName(String scope, String subjName) {
        return removeScope(scope, subjName);
    }

    /**
     * The printed stack trace as text.
     */
    public static String getStackTrace(Throwable throwable) {
        StringWriter writer = new StringWriter();
        // A null throwable ends in a NullPointerException here.
        throwable.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }

    /**
     * Removes "<scope>!" where it starts the name or one of its elements: scope "app" turns
     * "app!read" into "read" and "//priv/app!read" into "//priv/read". Other names are returned
     * unchanged.
     */
    private static String removeScope(String scope, String name) {
        // A null scope or name returns the name as given, possibly null.
        if (scope == null || name == null) {
            return name;
        }
        String scoped = scope + "!";
        if (name.startsWith(scoped)) {
            return name.substring(scoped.length());
        }
        // Only the first element that starts with the scoped prefix is stripped; a later one
        // stays.
        int i = name.indexOf(Text.ASI_OBJ_DELIM + scoped);
        if (i < 0) {
            return name;
        }
        // i moves past the delimiter so the delimiter is kept and only "<scope>!" is cut from the
        // element that follows it.
        i += Text.ASI_OBJ_DELIM.length();
        return name.substring(0, i) + name.substring(i + scoped.length());
    }
}
