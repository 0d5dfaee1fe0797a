// Stand-in for the host security framework's AuditEvent (outside code that cannot be had here).
package weblogic.security.spi;

/**
 * An event a provider writes to the auditor service.
 */
public interface AuditEvent
{
}
