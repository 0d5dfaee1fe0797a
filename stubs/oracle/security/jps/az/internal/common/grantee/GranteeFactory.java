// Stand-in for the policy platform's GranteeFactory (outside code that cannot be had here).
package oracle.security.jps.az.internal.common.grantee;

import java.security.CodeSource;
import java.security.Principal;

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
        throw new UnsupportedOperationException("unwritten");
    }

    /**
     * A grantee of the code source alone, with no principals.
     */
    public static Grantee getGrantee(CodeSource codeSource)
    {
        throw new UnsupportedOperationException("unwritten");
    }

    /**
     * A grantee of the code source (which may be null) and the given principals.
     */
    public static Grantee getGrantee(CodeSource codeSource, Principal[] principals)
    {
        throw new UnsupportedOperationException("unwritten");
    }
}
