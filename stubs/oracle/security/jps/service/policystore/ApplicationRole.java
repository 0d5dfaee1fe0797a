// Stand-in for the policy platform's ApplicationRole (outside code that cannot be had here).
package oracle.security.jps.service.policystore;

import java.security.Principal;

/**
 * Marks a principal that is a role defined by an application.
 */
public interface ApplicationRole extends Principal
{
}
