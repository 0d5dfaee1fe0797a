package com.bea.security.providers.authorization.asi;

import com.bea.security.principal.ALESDirectory;
import com.bea.security.providers.utils.Messages;
import com.jalrazo.ASI;
import com.jalrazo.BadParameterException;
import com.jalrazo.DomainService;
import com.jalrazo.DomainServiceFactory;
import com.jalrazo.InternalException;
import com.jalrazo.PolicyIdSource;
import com.jalrazo.arme.ARMEFactory;
import com.jalrazo.arme.ARMESubject;
import com.jalrazo.arme.Credentials;
import com.jalrazo.arme.CredentialsMgr;
import com.jalrazo.util.Config;
import com.jalrazo.util.EvictableCache;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.security.auth.Subject;

import oracle.security.jps.JpsException;
import oracle.security.jps.az.runtime.listener.AppUpdateListener;
import oracle.security.jps.az.runtime.listener.AppUpdateListenerRegistry;
import oracle.security.jps.internal.policystore.OESLogger;
import oracle.security.jps.service.JpsEvent;
import oracle.security.jps.service.JpsEventListener;

import weblogic.security.SubjectUtils;
import weblogic.security.spi.InvalidPrincipalException;

/**
 * Caches ARME credentials per Subject instance; any JPS event or application policy refresh evicts
 * every entry.
 */
public class SubjectCredentialsMap implements EvictableCache.Source, AppUpdateListener,JpsEventListener {

	/**
	 * The event type is not inspected, so every JPS event flushes the whole cache.
	 */
	public void handle(JpsEvent event) throws JpsException {
		clear();
	}

	public void refreshApplicationPolicy(String application) {
		clear();
	}

	/**
	 * Cache key that matches subjects by identity rather than Subject.equals, so two distinct but
	 * equal subjects get separate entries.
	 */
	public static class SubjectWrapper {

		public SubjectWrapper(Subject subject) {
			_subject = subject;
		}

		public int hashCode() {
			return System.identityHashCode(_subject);
		}

		/**
		 * A null argument gives otherSubject null, which matches only a wrapper around a null
		 * subject; a non-wrapper argument is never equal.
		 */
		public boolean equals(Object other) {
			Subject otherSubject = null;
			if (other != null) {
				try {
					otherSubject = ((SubjectWrapper) other).getSubject();
				} catch (ClassCastException ce) {
					return false;
				}
			}
			return (_subject == otherSubject);
		}

		public Subject getSubject() {
			return _subject;
		}

		private Subject _subject;
	}

	/**
	 * Reference counted: ASIinit runs on every call, but only the first call builds the singleton,
	 * so later callers' mbean settings do not reach the cache.
	 */
	public synchronized static void initialize(ASIAuthorizerMBean mbean,
			Properties properties)
			throws BadParameterException {

		ASIinit(mbean, properties);

		if (_initialized == 0)
			_singleton = new SubjectCredentialsMap(mbean, null, null);
		_initialized++;
	}

	/**
	 * ASI.shutdown runs on every call; the singleton releases its credentials and is dropped only
	 * when this is the last outstanding initializer.
	 */
	public synchronized static void shutdown() {
		ASI.shutdown();

		if (_initialized == 1) {
			if (LOGGER.isLoggable(Level.FINE)) {
				LOGGER.fine("ARME API shutdown");
			}
			_singleton.clear();
			_singleton = null;
		}
		_initialized--;
	}

	/**
	 * Initialize the ASI layer
	 * 
	 * @param mbeanProps
	 *            Defined configuration properties for the ASI Provider
	 */
	private static void ASIinit(ASIAuthorizerMBean mbean, Properties mbeanProps) {

		if (LOGGER.isLoggable(Level.FINE)) {
			LOGGER.fine("ARME API initializing");
		}

		try {
			// create the Config object and add CEL keywords to retrieve the properties 
			// from the mbean.
			Config config = new Config(Text.ASI_CONFIG_SCOPE,
					Text.ASI_CONFIG_SCOPE, true);

			// init the ASI layer
			ASI.addConfigKeywords(config);
			// Properties are checked against the registered keywords before ASI.init consumes the
			// config.
			config.check(mbeanProps);
			ASI.init(config);

			// adaptive attribute tracker option
			// do this after the init above
			String attributePreLoader = mbean.getPreLoadAttributes();
			if (attributePreLoader.equals(Text.WLES_CONFIG_ADAPTIVE_ATTRIBUTE_PRELOADER_PRIVATE))
				ASI.setUseAdaptiveAttributeTracker(Text.WLES_CONFIG_ADAPTIVE_ATTRIBUTE_PRELOADER_PRIVATE_ASI);
			else if (attributePreLoader.equals(Text.WLES_CONFIG_ADAPTIVE_ATTRIBUTE_PRELOADER_SHARED))
				ASI.setUseAdaptiveAttributeTracker(Text.WLES_CONFIG_ADAPTIVE_ATTRIBUTE_PRELOADER_SHARED_ASI);
			else
				ASI.setUseAdaptiveAttributeTracker(Text.WLES_CONFIG_ADAPTIVE_ATTRIBUTE_PRELOADER_NONE_ASI);

			// point the ARME address at the local server when a port is configured
			String sysPropArmePort = mbeanProps
					.getProperty(Text.WLES_CONFIG_ARME_PORT);
			if (sysPropArmePort != null) {
				String armeAddress = Text.SERVER_ADDRESS_PREFIX
						+ Text.LOCAL_SERVER_ADDRESS + Text.PORT_PREFIX
						+ sysPropArmePort;
				LOGGER.fine("arme address is " + armeAddress);

				Map armeAddressMap = new HashMap();
				Collection addressList = new ArrayList(1);
				addressList.add(armeAddress);
				armeAddressMap.put(Text.ASI_DOMAIN_DEFAULT, addressList);

				ASI.setARMEAddresses(armeAddressMap);
			}
		} catch (Exception ex) {
			String msg = "exception in SubjectCredentialsMap.initialize";
			LOGGER.log(Level.SEVERE, "JPS-03180", msg);
			LOGGER.log(Level.SEVERE, "JPS-03164", ex);
			throw new InternalException(ex.toString());

		}
	}

	/**
	 * Return the shared SubjectCredentialsMap object; the arguments are not
	 * used.
	 * 
	 * @param domain
	 *            Domain for which this cache applies
	 * @param location
	 *            Location for which this cache applies
	 */
	public static SubjectCredentialsMap getSubjectCredentialsMap(
			ASIAuthorizerMBean mbean, String domain, String location) {
		// Returns null before the first initialize and after the final shutdown.
		return _singleton;
	}

	/**
	 * Order matters: readConfig supplies the eviction settings the cache needs, and connect sets
	 * _credMgr, which load uses. The listener is registered last, so clear() callbacks find the
	 * cache already built.
	 */
	public SubjectCredentialsMap(ASIAuthorizerMBean mbean, String domain,
			String location) throws BadParameterException {
		if (LOGGER.isLoggable(Level.FINE)) {
			LOGGER.fine("Creating new SubjectCredentialsMap for\n\tdomain: "
					+ domain + "\n\tlocation: " + location);
		}

		// the default domain/location are always used
		_credMgr = null;
		_asiDomain = null;
		_asiLocation = null;

		// get the config values
		readConfig(mbean);

		// create the evictable cache
		_cacheMap = new ConcurrentHashMap();
		// Passing this as the source makes the cache call load on a miss and evict on removal.
		_credCache = new EvictableCache("Authorization Session",
				_sessionEvictionCapacity, _sessionEvictionPercentage, this,
				_cacheMap);

		// connect to the ARME APIs
		connect();

		// AppUpdateListener register
		AppUpdateListenerRegistry.registerListener(this);
	}

	/**
	 * Clear the remaining references in the SubjectCredentialsMap
	 */
	public void clear() {

		// evict all objects from the cache
		_credCache.evictAll();

		resetCacheFlushTime();
	}

	/**
	 * Load the credentials for a cache key. The key is a SubjectWrapper, which
	 * compares subjects by identity, so different subjects that equal each
	 * other do not share credentials.
	 */
	public Object load(Object key) {
		// A key that is not a SubjectWrapper throws ClassCastException.
		Credentials creds = null;
		// The key wraps the subject
		Subject subject = ((SubjectWrapper) key).getSubject();
		if (LOGGER.isLoggable(Level.FINE)) {
			LOGGER.fine("searching for creds on " + subject + " in ARME");
		}

		ARMESubject armeSubject = getARMEUser(subject);
		if (LOGGER.isLoggable(Level.FINE)) {
			LOGGER.fine("ARME subject is " + armeSubject);
		}

		// Parameter errors become InvalidPrincipalException, which leaves load unchecked.
		try {
			creds = _credMgr.createCredentials(armeSubject);
		} catch (BadParameterException ex) {
			throw new InvalidPrincipalException(ex.toString());
		}

		return creds;
	}

	/**
	 * Evicts a credentials
	 * 
	 * @param value
	 *            Credentials to be evicted
	 */
	public void evict(Object value) {
		// A null value is skipped; done() releases the credentials as they leave the cache.
		Credentials creds = (Credentials) value;
		if (creds != null) {
			creds.done();
		}

	}

	public Credentials getCredentials(Subject subject)
			throws InvalidPrincipalException {
		// A hit needs the same Subject instance; an equal copy creates a new entry.
		return (Credentials) _credCache.get(new SubjectWrapper(subject));
	}

	/**
	 * Read specific config values from the mbean and store them in this
	 * object.
	 */
	private void readConfig(ASIAuthorizerMBean mbean) {

		_sessionEvictionCapacity = mbean.getSessionEvictionCapacity();
		_sessionEvictionPercentage = mbean.getSessionEvictionPercentage();

		_directory = mbean.getDirectory();

		_anonymousUserName = mbean.getAnonymousSubjectName();
	}

	/*
	 * Get the directory name associated with the credentials cache.
	 */
	public String getDirectoryName() {
		return _directory;
	}
	
	/**
	 * Convert a javax.security.auth.Subject to a com.jalrazo.arme.ARMESubject
	 */
	public ARMESubject getARMEUser(Subject subject)
			throws InvalidPrincipalException {
		String username;
		Set groups = null;

		// A subject with no principals becomes the anonymous user with no groups; an empty group
		// set is also passed as null.
		if (subject.getPrincipals().isEmpty()) {
			username = _anonymousUserName;
		} else {
			username = SubjectUtils.getUsername(subject);
			groups = SubjectUtils.getGroupNames(subject);
			if (groups.isEmpty())
				groups = null;
		}

		// Every ARMESubject uses this fixed directory, not the configured _directory.
		String dir = Text.HARD_CODE_DIRECTORY;

		try {
			return new ARMESubject(username, dir, groups, false);
		} catch (BadParameterException ex) {
			throw new InvalidPrincipalException(ex.toString());
		}
	}

	/**
	 * Connect this instance of the SubjectCredentialsMap to the appropriate ASI
	 * APIs.
	 */
	private void connect() {
		try {
			_ds = DomainServiceFactory.createDomainService(_asiDomain,
					_asiLocation);

			_credMgr = ARMEFactory.createCredentialsMgr(_asiDomain,
					_asiLocation, null);

		} catch (Exception ex) {
			throw new InternalException(ex.toString());
		}
	}

	/**
	 * username must be in the form "//user/<dir>/<name>/", e.g. "//user/myrealm/alice/". Keys are
	 * collected first and then removed through the cache so evict runs for each one. A subject
	 * with several directory principals throws during the scan, so nothing is removed.
	 */
	public void removeUserCredentials(String username) {
		LOGGER.fine("Requested Atz cache flushing for user: " + username);
		// remove a certain cached credential
		ArrayList deletekeyList = new ArrayList();
		Iterator it = _cacheMap.keySet().iterator();
		while (it.hasNext()) {
			SubjectWrapper wrapper = (SubjectWrapper) it.next();
			Subject subject = wrapper.getSubject();
			String subjName = "//user/"
					+ getDirectoryFromSubject(subject) + "/"
					+ SubjectUtils.getUsername(subject) + "/";
			LOGGER.fine("Checking subject: " + subjName);
			if (subjName.equals(username)) {
				deletekeyList.add(wrapper);
				LOGGER.fine("Found matching name, adding to delete list...");
			}
		}
		// remove entries

		Iterator keyIt = deletekeyList.iterator();
		while (keyIt.hasNext()) {
			_credCache.remove(keyIt.next(), true);
		}
		resetCacheFlushTime();
	}
	
	/**
	 * Falls back to the configured directory when the subject has no ALESDirectory principal; more
	 * than one is rejected.
	 */
	private String getDirectoryFromSubject(Subject subject)
			throws InvalidPrincipalException {
		Set dir = subject.getPrincipals(ALESDirectory.class);
		if (dir == null || dir.isEmpty()) {
			LOGGER.fine("no directory principal in Subject");
			return _directory;
		}

		LOGGER.fine("dir size=" + dir.size());
		if (dir.size() > 1) {
			throw new InvalidPrincipalException(Messages
					.getString("com.bea.security.providers.authorization.asi.SubjectCredentialsMap.1"));//$NON-NLS-1$
		}

		Iterator it = dir.iterator();
		String dirName = ((ALESDirectory) it.next()).getName();

		LOGGER.fine("dir name=" + dirName);
		return dirName;
	}

	public int getSessionEvictionCapacity() {
		return _sessionEvictionCapacity;
	}

	public int getSessionEvictionPercentage() {
		return _sessionEvictionPercentage;
	}

	public CacheStatistics getStatistics() {
		CacheStatistics statistics = new CacheStatistics();
		// The entry count comes from the backing map; the other figures come from the counters.
		statistics.setCacheEntries(_cacheMap.size());
		statistics.setCacheHits(_atzStatistics.getCacheHits());
		statistics.setCacheQueries(_atzStatistics.getCacheQueries());
		statistics.setLastFlushTimeStamp(_atzStatistics.getLastFlushTimeStamp());
		return statistics;
	}

	public void incAtzCacheHits() {
		synchronized (_atzStatistics) {
			_atzStatistics.setCacheHits(_atzStatistics.getCacheHits() + 1l);
		}
	}

	/**
	 * Locks this and then _atzStatistics, the same order used by resetCacheFlushTime.
	 */
	public synchronized void incAtzCacheQueries() {
		synchronized (_atzStatistics) {
			_atzStatistics.setCacheQueries(_atzStatistics.getCacheQueries() + 1l);
		}
	}	

	public void invalidatePolicyCache() {
		// empties the policy cache
		clear();
	}

	/**
	 * The credentials manager doubles as the policy ID source; this is null until connect
	 * succeeds.
	 */
	public PolicyIdSource getPolicyIdSource() {
		return _credMgr;
	}

	public synchronized void resetCacheFlushTime() {
		synchronized (_atzStatistics) {
		_atzStatistics.setLastFlushTimeStamp(System.currentTimeMillis());
		}
	}

	// Number of outstanding initializers
	private static int _initialized = 0;

	/**
	 * Shared instance; null outside the initialize/shutdown window.
	 */
	private static SubjectCredentialsMap _singleton = null;
	private EvictableCache _credCache;

	// Backing map of the credentials cache
	private Map _cacheMap = null;

	/**
	 * Also the lock that guards updates to the counters and the flush timestamp.
	 */
	private CacheStatistics _atzStatistics = new CacheStatistics();

	// Domain name
	private String _asiDomain;

	// Location name
	private String _asiLocation;

	private String _directory;

	private DomainService _ds;

	private CredentialsMgr _credMgr;

	private int _sessionEvictionCapacity;

	private int _sessionEvictionPercentage;

	private String _anonymousUserName;

	// private loggerclass
	private static Logger LOGGER = OESLogger.getLogger(
			OESLogger.ATZ_PROVIDER, SubjectCredentialsMap.class);

}
