// Stand-in for the policy platform's Grantee (outside code that cannot be had here).
package oracle.security.jps.az.internal.common.grantee;

/**
 * Who asks for permissions: a code source together with principals, either of which may be
 * absent.
 */
public interface Grantee
{
}
