// Stand-in for the host security framework's SecurityServices (outside code that cannot be had here).
package weblogic.security.spi;

/**
 * The host services handed to a provider when it is initialized.
 */
public interface SecurityServices
{
    /**
     * The auditor service, or null when no auditor is configured.
     */
    AuditorService getAuditorService();
}
