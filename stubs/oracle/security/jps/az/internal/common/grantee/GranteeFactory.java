// Stand-in for the policy platform's GranteeFactory (outside code that cannot be had here).
package oracle.security.jps.az.internal.common.grantee;

import java.security.CodeSource;
import java.security.Principal;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.security.auth.Subject;

/**
 * Builds grantees.
 */
public class GranteeFactory
{
    /**
     * A grantee of the code source and the principals of the subject.
     */
    public static Grantee getGrantee(CodeSource codeSource, Subject subject)
    {
        return grantee(codeSource, subject.getPrincipals());
    }

    /**
     * A grantee of the code source alone, with no principals.
     */
    public static Grantee getGrantee(CodeSource codeSource)
    {
        return grantee(codeSource, Collections.<Principal>emptySet());
    }

    /**
     * A grantee of the code source (which may be null) and the given principals.
     */
    public static Grantee getGrantee(CodeSource codeSource, Principal[] principals)
    {
        return grantee(codeSource, Arrays.asList(principals));
    }

    private static Grantee grantee(final CodeSource codeSource, Collection<Principal> principals)
    {
        final Set<Principal> copy = Collections.unmodifiableSet(new HashSet<Principal>(principals));
        return new Grantee()
        {
            public Set<Principal> getPrincipals()
            {
                return copy;
            }

            public CodeSource getCodeSource()
            {
                return codeSource;
            }
        };
    }
}
