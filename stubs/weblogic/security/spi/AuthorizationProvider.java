// Stand-in for the host security framework's AuthorizationProvider (outside code that cannot be had here).
package weblogic.security.spi;

import weblogic.management.security.ProviderMBean;

/**
 * A security provider that makes access decisions.
 */
public interface AuthorizationProvider
{
    void initialize(ProviderMBean mbean, SecurityServices services);

    String getDescription();

    AccessDecision getAccessDecision();
}
