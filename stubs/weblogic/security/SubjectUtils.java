// Stand-in for the host security framework's SubjectUtils (outside code that cannot be had here).
package weblogic.security;

import java.util.Set;

import javax.security.auth.Subject;

/**
 * Static helpers that read users, groups and roles from a Subject.
 */
public class SubjectUtils
{
    private SubjectUtils()
    {
    }

    /**
     * The subject that stands for the anonymous user.
     */
    public static Subject getAnonymousUser()
    {
        throw new UnsupportedOperationException("unwritten");
    }

    /**
     * The names (Strings) of the role principals the subject holds.
     */
    public static Set getRoleNames(Subject subject)
    {
        throw new UnsupportedOperationException("unwritten");
    }

    /**
     * The name of the subject's user principal.
     */
    public static String getUsername(Subject subject)
    {
        throw new UnsupportedOperationException("unwritten");
    }

    /**
     * The names (Strings) of the subject's group principals; never null.
     */
    public static Set getGroupNames(Subject subject)
    {
        throw new UnsupportedOperationException("unwritten");
    }
}
