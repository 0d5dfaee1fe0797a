/*
 * Holds one realm's name and an insertion-ordered map from provider name to its Properties;
 * subclasses fill both fields, and callers read them through the two getters.
 */
package com.bea.security.internal.css;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

/**
 * The base of the configurations that the security framework creates from properties, one per
 * realm: the realm's name and its providers with their properties.
 */
public abstract class BaseConfiguration
{
    /**
     * Null until a subclass sets it, since no constructor here assigns it.
     */
    protected String realm;

    /** The provider name to its properties, in the providers' order. */
    protected final Map<String, Properties> providers = new LinkedHashMap<String, Properties>();

    public String getRealm()
    {
        return realm;
    }

    public Map<String, Properties> getProviders()
    {
        // Returns the map itself, so a caller's changes alter this configuration.
        return providers;
    }
}
