/*
 * Tests how SCMConfiguration turns properties that name realms into one configuration per realm,
 * and which property keys count as realm names. Each realm's provider data is read from a served
 * client endpoint. Helpers build the data trees: provider makes a node from name and value pairs.
 * realm nests one provider-type node whose order property lists its two providers opposite to the
 * order in which they are stored.
 */
package com.bea.security.internal.css;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.junit.jupiter.api.Test;

import com.bea.security.management.ConfigurationException;
import com.bea.security.scm.client.data.DataObject;
import com.bea.security.scm.client.provisioning.ProvisioningWebServiceClient;

class SCMConfigurationTest
{
    private static DataObject provider(String name, String... properties)
    {
        DataObject provider = new DataObject(name);
        // Properties come as alternating names and values, so an odd count would read past the end
        // of the array.
        for (int i = 0; i < properties.length; i += 2)
            provider.getProperties().put(properties[i], properties[i + 1]);
        return provider;
    }

    /** A realm with one provider type whose order lists its providers in another order than stored. */
    private static DataObject realm(String name, String first, String second)
    {
        // The order property lists first then second, while the children below are added second
        // then first, so a result in first-then-second order shows the property was followed.
        DataObject type = provider("Authorization", SCMConfiguration.PROVIDER_ORDER_PROPERTY, first + ", " + second);
        type.getChildren().add(provider(second, "config_cache_size", "10"));
        type.getChildren().add(provider(first, SCMConfiguration.PROVIDER_TYPE_PROPERTY, "AuthorizerMBean"));
        DataObject realm = new DataObject(name);
        realm.getChildren().add(type);
        return realm;
    }

    @Test
    void eachNamedRealmGetsAConfigurationWithItsProvidersInOrder() throws Exception
    {
        // Both realms are served at the same host and port under separate paths, matching the host
        // and port properties set below.
        ProvisioningWebServiceClient.serve("127.0.0.1", 12004, "//cache/east", realm("east", "asi", "xacml"));
        ProvisioningWebServiceClient.serve("127.0.0.1", 12004, "//cache/west", realm("west", "rdbms", "ldap"));
        Properties properties = new Properties();
        properties.setProperty("wles.realm.1", "east");
        properties.setProperty("wles.realm.2", "west");
        properties.setProperty("wles.scm.hostname", "127.0.0.1");
        properties.setProperty("wles.scm.port", "12004");

        Set configurations = new SCMConfiguration().createConfigurations(properties, new ProviderLoader());

        Map<String, BaseConfiguration> byRealm = new HashMap<String, BaseConfiguration>();
        for (Object configuration : configurations)
            byRealm.put(((BaseConfiguration) configuration).getRealm(), (BaseConfiguration) configuration);
        assertEquals(2, byRealm.size());
        assertEquals(Arrays.asList("asi", "xacml"), new ArrayList<String>(byRealm.get("east").getProviders().keySet()));
        assertEquals(Arrays.asList("rdbms", "ldap"), new ArrayList<String>(byRealm.get("west").getProviders().keySet()));
        // Provider properties arrive under other names: the type property as
        // WlesInternalMgmtinterface and config_cache_size as cacheSize, with their values
        // unchanged.
        assertEquals("AuthorizerMBean", byRealm.get("east").getProviders().get("asi").getProperty("WlesInternalMgmtinterface"));
        assertEquals("10", byRealm.get("east").getProviders().get("xacml").getProperty("cacheSize"));
    }

    @Test
    void propertiesWithoutARealmAreRefused()
    {
        Properties properties = new Properties();
        // Neither key names a realm: the suffix x is not a number, and the plain key holds an
        // empty value, so no realm is found.
        properties.setProperty("wles.realm.x", "east");
        properties.setProperty("wles.realm", "");
        ConfigurationException refused = assertThrows(ConfigurationException.class,
                () -> new SCMConfiguration().createConfigurations(properties, new ProviderLoader()));
        assertEquals("No realm is configured. Set the property \"wles.realm\" or wles.realm.<n> to a realm name.",
                refused.getMessage());
    }

    @Test
    void realmNameKeys()
    {
        for (String accepted : new String[] {"wles.realm", "wles.realm.2", "wles.realm.15"})
            assertTrue(SCMConfiguration.isRealmNameProperty(accepted, "east"), accepted);
        // Rejected forms are a trailing dot with no number, a non-numeric suffix, digits without
        // the dot, and a key lacking the wles prefix.
        for (String rejected : new String[] {"wles.realm.", "wles.realm.x", "wles.realmX1", "wles.realm1", "realm"})
            assertFalse(SCMConfiguration.isRealmNameProperty(rejected, "east"), rejected);
        assertFalse(SCMConfiguration.isRealmNameProperty("wles.realm", ""));
    }
}
