package com.bea.security.internal.css;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import com.bea.security.management.ConfigurationException;

/**
 * The base of the configurations that the security framework creates from properties, one per
 * realm: the realm's name and its providers with their properties.
 */
public abstract class BaseConfiguration
{
    protected String realm;

    /** The provider name to its properties, in the providers' order. */
    protected final Map<String, Properties> providers = new LinkedHashMap<String, Properties>();

    public abstract boolean isCreatableFrom(Properties properties);

    public abstract Set createConfigurations(Properties properties, ProviderLoader loader)
        throws ConfigurationException;

    public String getRealm()
    {
        return realm;
    }

    public Map<String, Properties> getProviders()
    {
        return providers;
    }
}
