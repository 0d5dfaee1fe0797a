// Stand-in for the host security framework's SubjectUtils (outside code that cannot be had here).
package weblogic.security;

import java.security.Principal;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.security.auth.Subject;

import oracle.security.jps.principals.JpsApplicationRole;
import weblogic.security.principal.GroupPrincipal;
import weblogic.security.principal.UserPrincipal;

/**
 * Static helpers that read users, groups and roles from a Subject. A Subject holds its user as a
 * UserPrincipal and its groups as GroupPrincipals.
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
        return new Subject();
    }

    /**
     * The names (Strings) of the role principals the subject holds.
     */
    public static Set getRoleNames(Subject subject)
    {
        Set names = new HashSet();
        Iterator roles = subject.getPrincipals(JpsApplicationRole.class).iterator();
        while (roles.hasNext())
        {
            names.add(((Principal) roles.next()).getName());
        }
        return names;
    }

    /**
     * The name of the subject's user principal.
     */
    public static String getUsername(Subject subject)
    {
        Iterator users = subject.getPrincipals(UserPrincipal.class).iterator();
        return users.hasNext() ? ((Principal) users.next()).getName() : null;
    }

    /**
     * The names (Strings) of the subject's group principals; never null.
     */
    public static Set getGroupNames(Subject subject)
    {
        Set names = new HashSet();
        Iterator groups = subject.getPrincipals(GroupPrincipal.class).iterator();
        while (groups.hasNext())
        {
            names.add(((Principal) groups.next()).getName());
        }
        return names;
    }
}
