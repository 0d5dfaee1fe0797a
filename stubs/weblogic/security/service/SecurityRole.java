// Stand-in for the host security framework's SecurityRole (outside code that cannot be had here).
package weblogic.security.service;

/**
 * A role granted to a subject, as found in the role maps handed to the authorization provider.
 */
public interface SecurityRole
{
    String getName();
}
