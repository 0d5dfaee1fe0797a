// Stand-in for the host security framework's VersionableApplicationProvider (outside code that cannot be had here).
package weblogic.security.spi;

/**
 * A provider that is told when application versions are created and removed.
 */
public interface VersionableApplicationProvider
{
    void createApplicationVersion(String appIdentifier, String sourceAppIdentifier)
            throws ApplicationVersionCreationException;

    void deleteApplicationVersion(String appIdentifier) throws ApplicationVersionRemovalException;

    void deleteApplication(String applicationName) throws ApplicationRemovalException;
}
