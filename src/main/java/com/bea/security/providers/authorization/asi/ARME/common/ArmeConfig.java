package com.bea.security.providers.authorization.asi.ARME.common;

import com.bea.security.providers.authorization.asi.ARME.engine.Subject;
import com.bea.security.providers.authorization.asi.ARME.exceptions.ArmeRuntimeException;

import java.util.Properties;

/**
 * This class is a singleton class that maintains all arme
 * configuration properties in a java Properties object.
 *
 * Clients of the arme authorization engine should provide
 * their own values for these configuration properties.
 * The default values will be used otherwise.
 *
 */
public class ArmeConfig implements ConfigDefiniens {
    /**
     * Fills the fixed defaults. Subject's default directory is set from the default "Directory"
     * value ("asi"), not from any value a client later passes to initialize.
     */
    private ArmeConfig() throws ArmeRuntimeException {
        defaultProperties = new Properties();
        defaultProperties.setProperty("location", "DEFAULT");
        defaultProperties.setProperty("plugin1", "");
        defaultProperties.setProperty("plugin2", "");
        defaultProperties.setProperty("plugin3", "");
        defaultProperties.setProperty("plugin4", "");
        defaultProperties.setProperty("plugin5", "");
        defaultProperties.setProperty("policyFile", "deprecated");
        defaultProperties.setProperty("evictionCapacity", "500");
        defaultProperties.setProperty("loadingThreads", "2");
        defaultProperties.setProperty("sessionExpirationSec", "60");
        defaultProperties.setProperty("subjectDataCacheExpirationSec", "60");
        defaultProperties.setProperty("requestThreads", "10");
        defaultProperties.setProperty("Directory", "asi");
        defaultProperties.setProperty("ActivateOnStartup", "true");
        defaultProperties.setProperty("UseUserAttributes", "true");
        defaultProperties.setProperty("useMetadirectory", "false");
        defaultProperties.setProperty("host", "");
        defaultProperties.setProperty("subjectAttributePlugin", "");
        defaultProperties.setProperty("groupPlugin", "");
        defaultProperties.setProperty("initialPolicyWait", "60");
        defaultProperties.setProperty("deny_always_override", "true");
        Subject.setDefaultDirectory(defaultProperties.getProperty("Directory"));

    }

    /**
     * The instance is created on the first call and the same one is returned after that.
     */
    public static synchronized ArmeConfig getInstance() throws ArmeRuntimeException {
        if (armeConfig == null) {
            armeConfig = new ArmeConfig();
        }

        return armeConfig;
    }

    /**
     * Builds the Arme configuration from the given properties. Any
     * property not supplied falls back to its default value.
     */
    public void initialize(Properties armeProps) throws ArmeRuntimeException
    {
       // The new Properties falls back to the singleton's defaults for any key that armeProps does
       // not hold. Each call replaces the earlier configuration, and a null armeProps leaves only
       // the defaults.
       armeProperties = new Properties(armeConfig.defaultProperties);
       if (armeProps != null)
           armeProperties.putAll(armeProps);
    }

    /**
     * The singleton instance of the ArmeConfig class.
     */
    private static ArmeConfig armeConfig = null;

    /**
     * Default values for the Arme configuration properties.
     */
    private Properties defaultProperties = null;

    /**
     * The Arme configuration properties, backed by the defaults.
     */    
    private Properties armeProperties = null;

    /**
     * Access the Arme Configuration Data.
     */

    public Properties getArmeProperties()
    {
        // Null until initialize has been called.
        return armeProperties;
    }
}
