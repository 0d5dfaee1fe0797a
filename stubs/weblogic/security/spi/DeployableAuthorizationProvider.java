// Stand-in for the host security framework's DeployableAuthorizationProvider (outside code that cannot be had here).
package weblogic.security.spi;

/**
 * An authorization provider that is told when resource policies are deployed and undeployed.
 */
public interface DeployableAuthorizationProvider
{
    void deployPolicy(Resource resource, String[] roleNames) throws ResourceCreationException;

    void undeployPolicy(Resource resource) throws ResourceRemovalException;
}
