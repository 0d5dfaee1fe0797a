// Stand-in for the host security framework's AuditorService (outside code that cannot be had here).
package weblogic.security.spi;

/**
 * The host service through which providers write audit events.
 */
public interface AuditorService
{
    void providerAuditWriteEvent(AuditEvent event);
}
