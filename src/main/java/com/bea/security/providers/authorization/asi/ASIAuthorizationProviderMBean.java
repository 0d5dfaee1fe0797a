/*
 * Adds two Boolean switches, for non-ASI roles and access-allowed caching, to the settings of
 * ASIAuthorizerMBean.
 */
package com.bea.security.providers.authorization.asi;

/**
 * Configuration MBean of the authorization provider.
 */
public interface ASIAuthorizationProviderMBean extends ASIAuthorizerMBean {

    Boolean getIgnoreNonASIRoles();

    Boolean getAccessAllowedCaching();
}
