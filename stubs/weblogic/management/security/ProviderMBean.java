// Stand-in for the host security framework's ProviderMBean (outside code that cannot be had here).
package weblogic.management.security;

/**
 * The configuration bean the host hands to a security provider. The provider's own bean
 * interfaces extend it.
 */
public interface ProviderMBean
{
}
