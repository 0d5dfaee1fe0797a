package com.bea.security.internal.css;

import com.bea.security.management.ConfigurationException;
import com.bea.security.management.internal.AttributeRetrieverConfiguration;
import com.bea.security.scm.client.data.DataObject;
import com.bea.security.scm.client.provisioning.ProvisioningClient;
import com.bea.security.utils.Messages;
import com.jalrazo.WebservicesClassLoader;

import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.xml.rpc.Stub;

import org.apache.log4j.Logger;

/**
 * SCMConfiguration creates a new provisioning client to talk to
 * SCM.
 *
 */
public class SCMConfiguration extends BaseConfiguration {


	// property that contains the address of the host on which the server is
	// running
	public static final String SCM_HOSTNAME_PROPERTY = "wles.scm.hostname";

	public static final String DEFAULT_SCM_HOSTNAME_PROPERTY = "127.0.0.1";
	
	// property that contains the port number on which the server is running  
	public static final String SCM_PORT_PROPERTY = "wles.scm.port";
	// property that contains the location of the configuration key file
	public static final String SCM_CONFIGURATION_KEY_FILE = "wles.scm.configurationKeyFile";

	public static final String DEFAULT_SCM_PORT = "2004";

	// property that indicates whether the service should run in SSL
	public static final String SCM_SSL_MODE_PROPERTY = "wles.scm.useSSL";

	// default SSL mode
	public static final String DEFAULT_SCM_SSL_MODE = "true";

	// default number of milliseconds for the transaction timeout
	public static final String DEFAULT_SCM_TIMEOUT = "5000";

	public static final String CONFIGURATION_PROPERTY_PREFIX = "config_";
	public static final String PROVIDER_TYPE_PROPERTY =
			"config_____wles__internal__mgmtinterface";
	public static final String PROVIDER_ORDER_PROPERTY =
			CONFIGURATION_PROPERTY_PREFIX + "_order";

	// the web-service client class of the configuration server
	private static final String SCM_CLIENT_CLASS =
			"com.bea.security.scm.client.provisioning.ProvisioningWebServiceClient";

	private static Logger LOGGER = Logger.getLogger(SCMConfiguration.class);

	// class loader used to load the SCM web service classes
	private static WebservicesClassLoader webservicesClassLoader;

	/**
	 * Retry count when connecting to scm
	 */
	public static final int RETRY_COUNT = 36;

	/**
	 * Allowable wait time between each retry. Default is 5 seconds (5000)
	 */
	public static final int WAIT_TIME = 5000;

	/**
	 * Retry time attribute (a system property) to set the number of seconds
	 * to wait until SCM is available.
	 */
	public static final String RETRY_TIME_PROPERTY="retry.time";

	// ProvisioningClient is the actual connection to SCM; there will
	// be one shared instance of the object, to which all the provider
	// instances will refer
	private static ProvisioningClient scmClient;

	// the provider loader associated with this configuration instance
	private ProviderLoader loader;

	// the attribute retriever configuration of this configuration
	private AttributeRetrieverConfiguration retrieverConfig;

	public SCMConfiguration() {
		retrieverConfig = new AttributeRetrieverConfiguration();
	}

	private SCMConfiguration(String realm, Properties properties, ProviderLoader loader)
			throws ConfigurationException {
		this.loader = loader;
		retrieverConfig = new AttributeRetrieverConfiguration();
		configureRealm(realm, properties);
	}

	/**
	 * This method indicates whether configuration instances can be created from
	 * the given set of properties.
	 *
	 * @param properties The set of Properties from which the result
	 *            will be determined.
	 * @return <code>true</code> if the Configurations can be created;
	 *         otherwise <code>false</code>.
	 */
	public boolean isCreatableFrom(Properties properties) {
		// propertyNames also yields keys from the defaults of the Properties object; the first
		// realm-name key with a non-empty value is enough.
		Enumeration keys = properties.propertyNames();
		while (keys.hasMoreElements()) {
			String key = keys.nextElement().toString();
			String value = properties.getProperty(key);
			if (isRealmNameProperty(key, value)) {
				if (LOGGER.isDebugEnabled()) {
					LOGGER.debug("A SCMConfiguration is creatable from the " + "given properties.");
				}
				return true;
			}
		}

		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("A SCMConfiguration is not creatable from the "
					+ "given properties.");
		}

		return false;
	}

	/**
	 * This method attempts to create provider configuration instances for
	 * the given set of configuration properties.
	 *
	 * @param properties  The Properties used for the configuration.
	 * @param loader      The ProviderLoader set on the configuration.
	 * @return  A Set of Configuration instances created with the given
	 *          properties and ProviderLoader.
	 * @throws ConfigurationException if no realm names are found
	 */
	public Set createConfigurations (Properties properties, ProviderLoader loader)
			throws ConfigurationException {
		/*
		 * Search through the properties for realm names, for example: wles.realm=.
		 *
		 * Use each realm name that is found to configure one instance of
		 * this configuration type.
		 */
		String[] realmNames = getRealmNames(properties);

		// null means no realm key with a non-empty value was found; getRealmNames never returns an
		// empty array.
		if (realmNames == null) {
			throw new ConfigurationException
					(Messages.getString("com.bea.security.management.internal.SCMConfiguration.6")+ Messages.getString
							("com.bea.security.fs")+ Messages.getString("com.bea.security.management.internal.SCMConfiguration.7")+
							Messages.getString("com.bea.security.qt")+"wles.realm"+Messages.getString("com.bea.security.qt")+
							Messages.getString("com.bea.security.management.internal.SCMConfiguration.8") +
							Messages.getString("com.bea.security.management.internal.SCMConfiguration.9")+
							Messages.getString("com.bea.security.fs"));
		}

		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("Attempting to retrieve configurations for the " +
					"following realms:");
			for (int i = 0; i < realmNames.length; i++) {
				LOGGER.debug("  -" + realmNames[i]);
			}
		}

		/*
		 * Add one SCMConfiguration object to the set of configurations
		 * for each realm name that was found above.
		 */
		Set configurations = new HashSet();
		for (int i = 0; i < realmNames.length; i++) {
			configurations.add(new SCMConfiguration(realmNames[i], properties, loader));
		}

		return configurations;
	}

	/**
	 * Get all of the realm names from the given set of properties. Realm
	 * names are indicated by property keys that begin with "wles.realm" and
	 * end with a number (with a '.' between the end of the string
	 * and the number). One exception to this is the key "wles.realm=<name>",
	 * which is also treated as a realm-name property.
	 *
	 * @param properties the set of properties in which to search for realm
	 *          names
	 * @return the distinct realm names, or null if no realm names
	 *          could be found
	 */
	protected static String[] getRealmNames(Properties properties) {
		List names = new LinkedList();
		Enumeration keys = properties.propertyNames();
		while (keys.hasMoreElements()) {
			String key = (String)keys.nextElement();
			String value = properties.getProperty(key);
			if (isRealmNameProperty(key, value)) {
				names.add(key);
			}
		}

		if (names.size() > 0) {
			// Several keys holding the same realm name collapse into one entry, and the array
			// order follows the HashSet, not the sorted keys.
			Collections.sort(names);
			HashSet resultSet = new HashSet();
			for(Iterator iterator = names.iterator(); iterator.hasNext();)
				resultSet.add(properties.getProperty((String)iterator.next()));

			return (String[])resultSet.toArray(new String[0]);
		} else {
			return null;
		}
	}

	/**
	 * This method determines whether a the given name-value pair
	 * are a realm-name property. Realm names are indicated by
	 * property keys that begin with "wles.realm" and end with a
	 * number (with a '.' between the end of the string
	 * and the number). One exception to this is the key
	 * "wles.realm=<name>", which is also treated as a realm-name
	 * property.
	 *
	 * @param name  The name of the property to check whether or not
	 *              that property is a realm name.
	 * @return  <code>true</code> if 'name' is a realm name;
	 *          otherwise <code>false</code>.
	 */
	protected static boolean isRealmNameProperty(String name, String value) {
		boolean isRealmName = false;
		// Accepted keys are "wles.realm" itself and "wles.realm.<digits>", e.g. "wles.realm.2";
		// "wles.realm.", "wles.realm.x" and "wles.realmX1" are rejected.
		if (name.startsWith("wles.realm")) {
			isRealmName = true;
			final int nameLength   = name.length();
			final int prefixLength = "wles.realm".length();
			if (nameLength > prefixLength) {
				if (nameLength >= prefixLength+2) {
					if (name.charAt(prefixLength) != '.') {
						isRealmName = false;
					}
					for (int i = prefixLength+1; i < nameLength; i++) {
						if (!Character.isDigit(name.charAt(i))) {
							isRealmName = false;
							break;
						}
					}
				} else { // (nameLength == prefixLength+1)
					isRealmName = false;
				}
			}
		}
		// Even a well-formed key is rejected, with a warning, when its value is null or empty.
		if (isRealmName && ((value == null) || (value.length()==0))) {
			LOGGER.warn("The realm name property '"+name+"' does not have a valid " +
					"realm name (SSM configuration ID) value. Please supply a valid " +
					"value for this property.");
			isRealmName = false;
		}
		if (LOGGER.isDebugEnabled() && isRealmName) {
			LOGGER.debug("Property '"+name+"' is a realm name property.");
		}
		return isRealmName;
	}

	// the source of the SCM client that will be shared among all of these
	// configuration instances
	public static synchronized ProvisioningClient getSCMClient (Properties properties)
			throws IOException, Exception {
		if (scmClient != null) {
			return scmClient;
		}
		String host = properties.getProperty(SCM_HOSTNAME_PROPERTY, DEFAULT_SCM_HOSTNAME_PROPERTY);
		int port = Integer.parseInt(properties.getProperty(SCM_PORT_PROPERTY, DEFAULT_SCM_PORT));
		boolean useSSL = Boolean.valueOf(properties.getProperty(SCM_SSL_MODE_PROPERTY, DEFAULT_SCM_SSL_MODE));
		String keyFile = properties.getProperty(SCM_CONFIGURATION_KEY_FILE);
		// retry.time gives the seconds to wait for the server; otherwise RETRY_COUNT retries
		String retryTime = System.getProperty(RETRY_TIME_PROPERTY);
		int retries = (retryTime == null) ? RETRY_COUNT : Integer.parseInt(retryTime) * 1000 / WAIT_TIME;
		Class clientClass = getWebServiceClass(SCM_CLIENT_CLASS);
		for (int attempt = 0; ; attempt++) {
			try {
				Object realClient = clientClass.getConstructor(String.class, int.class, boolean.class, String.class, int.class)
						.newInstance(host, port, useSSL, keyFile, Integer.parseInt(DEFAULT_SCM_TIMEOUT));
				scmClient = createProvisioningClientProxy(realClient);
				return scmClient;
			} catch (InvocationTargetException e) {
				if (!(e.getCause() instanceof IOException) || attempt >= retries) {
					throw (e.getCause() instanceof Exception) ? (Exception) e.getCause() : e;
				}
				LOGGER.warn("The configuration server at " + host + ":" + port + " is not available; retrying.");
				Thread.sleep(WAIT_TIME);
			}
		}
	}

	private static String getKeyForRealm(String realm) {
		// For example, realm "r1" gives "//cache/r1".
		return "//cache/" + realm;
	}

	/**
	 * Given a configuration property (which must be confined to
	 * ASCII characters, and must begin with the prefix "config_"),
	 * decode the name to the actual configuration property name.
	 *
	 * Each "_" is removed and the character following it is
	 * capitalized.
	 */
	private static String decodePropertyName(String name) {
		String returnValue = null;
		// Names without the prefix give null. For example, "config_user_name" gives "userName",
		// and a remainder with no "_" is returned unchanged. Repeated "_" act as one, and a
		// trailing "_" is dropped.
		if (name.startsWith(CONFIGURATION_PROPERTY_PREFIX)) {
			returnValue = name.substring(CONFIGURATION_PROPERTY_PREFIX.length());
			if (returnValue.indexOf("_") != -1) {
				StringBuffer actualName = new StringBuffer();
				boolean shouldCapitalize = false;
				for (int i = 0; i < returnValue.length(); i++) {
					char character = returnValue.charAt(i);
					if (character == '_') {
						shouldCapitalize = true;
					}
					else if (shouldCapitalize) {
						actualName.append(Character.toUpperCase(character));
						shouldCapitalize = false;
					}
					else
						actualName.append(character);
				}
				returnValue = actualName.toString();
			}
		}
		return returnValue;
	}

	private static Map getProviderPriorityMap(DataObject type) {
		// The order property lists the provider names of the type, separated by commas.
		Map priorities = new HashMap();
		String order = type.getProperties().get(PROVIDER_ORDER_PROPERTY);
		if (order != null) {
			String[] names = order.split(",");
			for (int i = 0; i < names.length; i++) {
				priorities.put(names[i].trim(), Integer.valueOf(i));
			}
		}
		return priorities;
	}

	private static synchronized Class getWebServiceClass(String name)
			throws MalformedURLException, ClassNotFoundException
	{
		// A single shared loader is created on the first call; the method is synchronized so that
		// concurrent first calls create only one.
		if (webservicesClassLoader == null) {
			webservicesClassLoader =
					WebservicesClassLoader.getInstance(SCMConfiguration.class.getClassLoader());
		}
		return webservicesClassLoader.loadClass(name, true);
	}

	private void configureRealm(String realm, Properties properties)
			throws ConfigurationException {
		this.realm = realm;
		DataObject realmData;
		try {
			realmData = getSCMClient(properties).getDataObject(getKeyForRealm(realm));
		} catch (Exception e) {
			throw new ConfigurationException("The configuration of realm " + realm + " could not be read: " + e);
		}
		if (realmData == null) {
			throw new ConfigurationException("The configuration server has no configuration for realm " + realm);
		}
		// Each child is a provider type whose children are its providers; a provider missing from
		// the type's order comes after those listed.
		for (Iterator types = realmData.getChildren().iterator(); types.hasNext();) {
			DataObject type = (DataObject) types.next();
			final Map priorities = getProviderPriorityMap(type);
			List typeProviders = new ArrayList(type.getChildren());
			Collections.sort(typeProviders, new Comparator() {
				public int compare(Object a, Object b) {
					return Integer.compare(priority(a), priority(b));
				}
				private int priority(Object provider) {
					Integer priority = (Integer) priorities.get(((DataObject) provider).getName());
					return (priority == null) ? Integer.MAX_VALUE : priority.intValue();
				}
			});
			for (Iterator i = typeProviders.iterator(); i.hasNext();) {
				DataObject provider = (DataObject) i.next();
				Properties providerProperties = new Properties();
				for (Iterator p = provider.getProperties().entrySet().iterator(); p.hasNext();) {
					Map.Entry property = (Map.Entry) p.next();
					String name = decodePropertyName((String) property.getKey());
					if (name != null) {
						providerProperties.setProperty(name, (String) property.getValue());
					}
				}
				providers.put(provider.getName(), providerProperties);
			}
		}
	}

	private static ProvisioningClient createProvisioningClientProxy(
			final Object realProvisioningClient) {

		// The proxy implements both ProvisioningClient and Stub, so callers can cast it to either.
		final ProvisioningClient provisioningClientProxy = (ProvisioningClient)
				Proxy.newProxyInstance(
						SCMConfiguration.class.getClassLoader(),
						new Class[] {
								ProvisioningClient.class,
								Stub.class },
						new InvocationHandler() {
							public Object invoke(Object proxy, Method method, Object[] args)
									throws Throwable {
								// The method is looked up by name and parameter types on the real
								// object's class for each call. The real client therefore only
								// needs matching public methods and need not implement
								// ProvisioningClient as loaded here.
								Method realMethod = realProvisioningClient.getClass()
										.getMethod(method.getName(), method.getParameterTypes());
								// The cause is rethrown so callers see the real client's exception
								// rather than an InvocationTargetException, which the proxy would
								// wrap as UndeclaredThrowableException.
								try {
									// now invoke on the real client
									Object result = realMethod.invoke(realProvisioningClient, args);
									return result;
								} catch (InvocationTargetException ite) {
									// look at the cause
									// and re-throw it
									throw ite.getCause();
								}
							}
						});

		return provisioningClientProxy;
	}
}
