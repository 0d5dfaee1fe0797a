// Stand-in for the policy platform's Grantee (outside code that cannot be had here).
package oracle.security.jps.az.internal.common.grantee;

import java.security.CodeSource;
import java.security.Principal;
import java.util.Set;

/**
 * Who asks for permissions: a code source together with principals, either of which may be
 * absent.
 */
public interface Grantee
{
    /**
     * The principals; empty when there are none.
     */
    Set<Principal> getPrincipals();

    /**
     * The code source, or null.
     */
    CodeSource getCodeSource();
}
