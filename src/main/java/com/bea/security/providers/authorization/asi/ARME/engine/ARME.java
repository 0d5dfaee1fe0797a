/*
 * Holds the single shared engine state for the authorization provider and controls its start and
 * stop. initialize builds the configuration from the provider MBean's advanced properties with PD
 * parameters laid over them. It then starts the session server and boolean evaluator, commits the
 * AppGuardInstance, and only then marks the engine initialized. checkActivation gates requests on
 * that flag, on a received initial policy and on the active flag. Application policies come from a
 * lazily obtained PDP service, thread-local first and otherwise one shared instance, and are
 * cached on an ExtendedContext when one is given. shutdown undoes startup and clears both
 * policies.
 */
package com.bea.security.providers.authorization.asi.ARME.engine;

import com.bea.security.providers.authorization.asi.ARME.common.ArmeConfig;
import com.bea.security.providers.authorization.asi.ARME.evaluator.BoolEvaluator;
import com.bea.security.providers.authorization.asi.ARME.evaluator.MasterAttributeRetriever;
import com.bea.security.providers.authorization.asi.ARME.evaluator.MasterEvaluationFunction;
import com.bea.security.providers.authorization.asi.ARME.exceptions.ArmeRuntimeException;
import com.bea.security.providers.authorization.asi.ARME.exceptions.NotFoundException;
import com.bea.security.providers.authorization.asi.ARME.exceptions.NotReadyException;
import com.bea.security.providers.authorization.asi.ASIAuthorizerMBean;
import com.bea.security.providers.authorization.asi.ExtendedContext;
import com.bea.security.providers.authorization.asi.SubjectCredentialsMap;
import com.jalrazo.BadParameterException;
import com.jalrazo.BaseException;

import java.io.IOException;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.security.jps.JpsContext;
import oracle.security.jps.JpsContextFactory;
import oracle.security.jps.JpsException;
import oracle.security.jps.az.internal.runtime.service.PDPServiceImpl;
import oracle.security.jps.az.runtime.policy.ApplicationPolicy;
import oracle.security.jps.az.runtime.service.PDPServiceInternal;
import oracle.security.jps.az.service.PDPService;
import oracle.security.jps.az.service.PIPService;
import oracle.security.jps.internal.policystore.OESLogger;
import oracle.security.jps.internal.policystore.PolicyUtil;
import oracle.security.jps.service.policystore.PolicyObjectNotFoundException;
import oracle.security.oes.CallbackRegistry;

import weblogic.management.security.ProviderMBean;

/**
 * Engine class.
 * This class is a singleton.
 */
public class ARME {
	private static Logger LOGGER = OESLogger.getLogger(OESLogger.ATZ_PROVIDER, ARME.class);

    /**
     * Key in the PD parameter map whose Properties value is merged over the MBean's advanced
     * properties in initARME.
     */
    private static final String FIELD_ARME_PROPERTIES = "arme.properties";
    /**
     * Key in the PD parameter map under which startARME looks up the CallbackRegistry; it is the
     * registry class's fully qualified name.
     */
    private static final String FIELD_NAME_CALLBACK_REGISTRY = CallbackRegistry.class.getName();

    // Constants for Anonymous and Authenticated role enablement
    public static final String FIELD_NAME_PDP_ANONYMOUS_ROLE_ENABLE = "oracle.security.jps.pdp.anonymousrole.enable";
    public static final String FIELD_NAME_PDP_AUTHENTICATED_ROLE_ENABLE = "oracle.security.jps.pdp.authenticatedrole.enable";
    
	/**
	 * Port and host address of the web services; startWebServices overwrites them only when the
	 * engine is started without PD parameters.
	 */
	public int port;
	public String url;
	public boolean groupPluginInstalled;
	public SessionServer sessionServerInstance;
	/**
	 * Set from the ActivateOnStartup property in startARME; checkActivation refuses requests while
	 * it is false.
	 */
	public boolean isActive;
	public boolean useUserAttributes;
	
	public BoolEvaluator boolEvaluatorInstance;
	
	/**
	 * Assigned in startARME and used by shutdown, which reaches it only after isInitialized is
	 * true, so it is set by then.
	 */
	public AppGuardInstance appGuardInstance;
	
	public AuthorizationServer atzServerInstance;
	public ArmeConfig armeConfigInstance;
	/**
	 * Read and written only through the synchronized accessor pair; true from the end of startARME
	 * until shutdown.
	 */
	private boolean isInitialized;

	// Determine the Anonymous role and Authenticated role are enable or not
	private boolean isAnonymousRoleEnable = true;
	/**
	 * Both flags stay true unless initARME finds a Boolean under the matching key in the PD
	 * parameters; a value of another type there fails the cast.
	 */
	private boolean isAuthenticatedRoleEnable = true;
	
	/**
	 * Decision lifetime in milliseconds, taken from the MBean's session expiration seconds times
	 * 1000; for example, 30 seconds gives 30000.
	 */
	private long decisionCacheTTL;
	private String deploymentParent;
	/**
	 * Volatile so the double-checked creation in getInstance publishes a fully built object to
	 * other threads.
	 */
	private static volatile ARME arme = null;
	
	/* Callback registry to send configuration change to OES */
	private CallbackRegistry callbackRegistry = null;
	
	/* The PDPService instance */
	volatile PDPServiceInternal pdpService = null;
	
	/**
	 * shutdown resets both policies to null, so a restarted engine starts without policies.
	 */
	public Policy activePolicy;
	public Policy updatePolicy;
	
	/**
	 * Private so getInstance is the only way to obtain the engine; these defaults hold until
	 * initialize runs, for example url stays localhost until startWebServices resolves an address.
	 */
	private ARME() {
		url = "localhost";
		port = 666;
		groupPluginInstalled = true;
		isActive = true;
		useUserAttributes = false;
		activePolicy = null;
		updatePolicy = null;
		setInitialized(false);
	}
	
	/**
	 * The unlocked null test avoids locking once the instance exists; the second test inside the
	 * lock stops two racing threads from each creating an instance.
	 */
	public static ARME getInstance() {
		if (arme == null) {
			synchronized (ARME.class) {
				if (arme == null) {
					arme = new ARME();
				}
			}
		}
		return arme;
	}
	
	/**
	 * Set the initialization flag
	 */
	private synchronized void setInitialized(boolean result) {
		isInitialized = result;
	}
	
	/**
	 * Get initialization status
	 * @return true if the engine is initialized, false otherwise.
	 */
	public synchronized boolean isInitialized(){
		return isInitialized;
	}
	
	public CallbackRegistry getCallbackRegistry() {
        return callbackRegistry;
    }
	
	public Policy getUpdatePolicy() {
		return updatePolicy;
	}
	
	public Policy getActivePolicy(){
		return activePolicy;
	}
	
	/**
	 * Checks in order and throws NotReadyException for the first failure: not initialized, then a
	 * policy number of -10000 (no initial policy yet), then deactivated.
	 */
	public void checkActivation() throws NotReadyException,BadParameterException,BaseException, ArmeRuntimeException{
		if(!isInitialized())
			throw new NotReadyException("Engine is not active");

		final AppGuardInstance appGuardInstance = AppGuardInstance.getInstance();		
		if(appGuardInstance.getPolicyNumber()==-10000)
			throw new NotReadyException("Engine did not recieve initial policy");

		if(!(isActive))
			throw new NotReadyException("Engine is not active");
		return;
	}
	
	/**
	 * Fills the shared ArmeConfig singleton; startARME and startWebServices later read from it, so
	 * this must run first.
	 */
	public void initConfig(Properties armeProps) throws ArmeRuntimeException {
		armeConfigInstance = ArmeConfig.getInstance();
		armeConfigInstance.initialize(armeProps);	
	}
	
	/**
	 * Builds the engine properties in two layers, MBean advanced properties first and PD-supplied
	 * properties over them, before starting the session server and evaluator.
	 */
	private void initARME(MasterAttributeRetriever attrRetriever, MasterEvaluationFunction evalFunc, ASIAuthorizerMBean mbean, Map localPDParams) throws BadParameterException, ArmeRuntimeException {
        	Properties armeProps = new Properties();
        	String[] propsArray = mbean.getAdvancedConfigurationProperties();
		
		if (propsArray != null){
			try{
				final StringBuffer propsString = new StringBuffer();
				for (int i = 0; i < propsArray.length; i++) {
					if (LOGGER.isLoggable(Level.FINE)) {
						LOGGER.fine("adding property: " + propsString);
					}
					// Each array element becomes one line of properties text, so an element
					// port=7001 is read as key port with value 7001.
					propsString.append(propsArray[i]);
					propsString.append("\n");
				}
				
				// escape backslashes so Properties.load keeps them literally
				int len = propsString.length();
				// Walks from the end so each insertion shifts only characters already checked; a
				// forward scan would meet the inserted backslash again. A single backslash becomes
				// two here, and load reads the pair back as one.
				for (int i = len -1 ; i >=0 ; i--){
					if (propsString.charAt(i) == '\\'){
						propsString.insert(i,'\\');
					}
				}
				
				armeProps.load(new StringReader(propsString.toString()));
			}catch (IOException e){
				// The IOException is rewrapped as BadParameterException with the original as
				// cause, so callers see it as a configuration error.
				LOGGER.log(Level.SEVERE, "JPS-03180", e.getLocalizedMessage() );
				final BadParameterException bpe = new BadParameterException(e.getMessage());
				bpe.initCause(e);
				throw bpe;
			}
		}
	
		// Without PD parameters the role flags keep their current values and only the MBean
		// properties are used.
		if (localPDParams != null) {
        	final Boolean isAnonymousRoleEnable = (Boolean)localPDParams.get(FIELD_NAME_PDP_ANONYMOUS_ROLE_ENABLE);
        	if (isAnonymousRoleEnable != null) {
            		this.isAnonymousRoleEnable = isAnonymousRoleEnable;
        	}
        	final Boolean isAuthenticatedRoleEnable = (Boolean)localPDParams.get(FIELD_NAME_PDP_AUTHENTICATED_ROLE_ENABLE);
        	if (isAuthenticatedRoleEnable != null) {
            		this.isAuthenticatedRoleEnable = isAuthenticatedRoleEnable;
        	}

        	// Append ARME properties passed from PD if any to the ARME properties read from
        	// mbean. This will overwrite the properties with the same name as PD will have the
        	// precedence.
        	if (localPDParams.get(FIELD_ARME_PROPERTIES) != null) {
        		// putAll replaces entries with equal keys, so PD values win; the value must be a
        		// Properties object or the cast fails.
        		armeProps.putAll((Properties)localPDParams.get(FIELD_ARME_PROPERTIES));
        	}
		}
		
		// initialize the ARME configuration.
		initConfig(armeProps);

		// initialize session server
		sessionServerInstance = SessionServer.getInstance();
        	// The session server is configured from the MBean before it is started.
        	sessionServerInstance.init(mbean);
        	sessionServerInstance.start();
		
		// initialize boolean evaluator
		boolEvaluatorInstance = BoolEvaluator.getInstance(attrRetriever, evalFunc, mbean);

		// retrieve atz server instance
		atzServerInstance = AuthorizationServer.getInstance();

		// Set the Decision cache timetout. The number of seconds a decision is valid. The
		// original value is in seconds, so multiply by 1000 to express it in millisecond units.
        	decisionCacheTTL = mbean.getSessionExpirationSec().intValue() * 1000;
	}
	
	public ApplicationPolicy getApplicationPolicyInternal(String appName) throws NotFoundException, ArmeRuntimeException {
		// Overload without an ExtendedContext, so the policy is always fetched from the PDP
		// service and nothing is cached.
		return getApplicationPolicyInternal(appName, null);
	}
	
	/**
	 * A PDP service bound to the current thread takes precedence; otherwise one shared service is
	 * created under this object's lock and kept in the volatile field.
	 */
	public PDPServiceInternal getPDPService() throws JpsException {
		PDPServiceInternal ret = PDPServiceImpl.getThreadLocalPDPService();
		if (null != ret) {
			return ret;
		}
		
		if (pdpService==null){
			synchronized (this) {
				if (pdpService==null){
					JpsContextFactory jpsContextFactory = JpsContextFactory.getContextFactory();
					JpsContext jpsContext = jpsContextFactory.getContext();
					
					// The context's PDPService is cast to the internal interface; a null result
					// falls back to the in-memory service.
					pdpService = (PDPServiceInternal)jpsContext.getServiceInstance(PDPService.class);

					if (null == pdpService) {
					    // fall back to the in-memory PDP service
					    pdpService = PolicyUtil.getInMemoryPDPService();
					}
					// register the subject credentials map as a PDP event listener
			        	final SubjectCredentialsMap map = SubjectCredentialsMap.getSubjectCredentialsMap(null, null, null);
			        	// The credentials-map listener is added once, when the shared service is
			        	// created; a thread-local service returned earlier gets no listener from
			        	// this method.
			        	pdpService.addEventListener(map);
				}
			}
		}
		return pdpService;
	}
	
	/**
	 * A policy already stored on the ExtendedContext is returned without asking the PDP service;
	 * otherwise the fetched policy is stored on the context so later calls with it reuse the
	 * result.
	 */
	public ApplicationPolicy getApplicationPolicyInternal(String appName, ExtendedContext extendedContext) throws NotFoundException, ArmeRuntimeException {
		
		if (null != extendedContext) { 
			ApplicationPolicy applicationPolicy = extendedContext.getApplicationPolicy();
			if (applicationPolicy != null)
				return applicationPolicy;
		}
			
		try {
			
			PDPServiceInternal pdp = getPDPService();
			ApplicationPolicy applicationPolicy = pdp.getApplicationPolicy(appName);
			if (null != extendedContext) {
				extendedContext.setApplicationPolicy(applicationPolicy);
			}
			return applicationPolicy;
		} catch (PolicyObjectNotFoundException poe) {
			LOGGER.log(Level.FINE, 
					"ApplicationPolicy for application name {0} cannot be retrieved. Message: {1}.", 
					new String[] {appName, poe.getLocalizedMessage()});
			
			final ArmeRuntimeException are = new ArmeRuntimeException(poe.getMessage());
			are.initCause(poe);
			throw are;
		} catch (JpsException e) {
			LOGGER.log(Level.SEVERE, e.getLocalizedMessage(), e);
			
			final ArmeRuntimeException are = new ArmeRuntimeException(e.getMessage());
			are.initCause(e);
			throw are;
		}
	}

	/**
	 * Returns an empty map for a null MBean, and a map holding only useMetadirectory when that
	 * flag is false or null; otherwise it also adds JDBC URLs, the timeout and the connection
	 * properties.
	 */
	private Map loadMetaDirectoryConfig(ASIAuthorizerMBean mbean) {
		LOGGER.fine("in loadMetaDirectoryConfig");
		final Map configMap = new HashMap();
		if (mbean == null){
			return configMap;
		}
		final Boolean useMeta  = mbean.getUseMetadirectory();
		configMap.put("useMetadirectory", useMeta);
		LOGGER.fine("Meta directory configurations:");
		LOGGER.fine("Use MetaDirectory: " + useMeta);

		if (useMeta != null && useMeta.booleanValue() == true){
			final Properties dbProperties = new Properties();
			final String[] dbURLs = mbean.getdbServer();
			configMap.put("JDBC URLs", dbURLs);
			LOGGER.fine("JDBC URLs: " + dbURLs);

			final String dbDriver = mbean.getdbDriver();
			LOGGER.fine("JDBC Driver: " + dbDriver);
			if (dbDriver != null){
				dbProperties.setProperty("javax.jdo.option.ConnectionDriverName", dbDriver);
			}

			final String dbSystem = mbean.getdbSystem();
			LOGGER.fine("Database System: " + dbSystem);
			if (dbSystem != null){
				dbProperties.setProperty("kodo.jdbc.DBDictionary", dbSystem);
			}

			final String dbLogin = mbean.getdbLogin();
			LOGGER.fine("Database Login: " + dbLogin);
			final String dbPasswd = mbean.getdbPasswd();
			if (dbLogin != null){
				dbProperties.setProperty("javax.jdo.option.ConnectionUserName", dbLogin);
			}
			if (dbPasswd != null){
				dbProperties.setProperty("javax.jdo.option.ConnectionPassword", dbPasswd);
			}

			// Each setting falls back to a default when the MBean returns null: timeout 15
			// seconds, pool size 10, idle timeout 600.
			Integer sacTimeout = new Integer(15);
			Integer sacTimeoutConf = mbean.getsacTimeoutSec();
			if (sacTimeoutConf != null) {
				sacTimeout = sacTimeoutConf;
			}
			LOGGER.fine("Metadirectory Timeout: " + sacTimeout);

			Integer dbPoolsize = new Integer(10);
			Integer dbPoolsizeConf = mbean.getdbpoolsize();
			if (dbPoolsizeConf != null) {
				dbPoolsize = dbPoolsizeConf;
			}
			configMap.put("SAC Timeout second", sacTimeout);
			LOGGER.fine("Database Pool Size: " + dbPoolsize);

			Integer dbConnIdle = new Integer(600);
			Integer dbConnIdleConf = mbean.getdbConnIdleTimeout();
			if (dbConnIdleConf != null) {
				dbConnIdle = dbConnIdleConf;
			}
			LOGGER.fine("Database Idle Timeout: " + dbConnIdle);

			// For example, pool size 10 and idle 600 give MaxActive=10, MaxIdle=600.
			String connFactoryProperty = "MaxActive=" + dbPoolsize + ", MaxIdle=" + dbConnIdle;
			dbProperties.setProperty("kodo.ConnectionFactoryProperties", connFactoryProperty);
			LOGGER.fine("kodo.ConnectionFactoryProperties: " + connFactoryProperty);
			configMap.put("Connection properties", dbProperties);
			return configMap;
		}
		return configMap;
	}

	/**
	 * Called only when no PD parameters are passed; it sets port and url from ArmeConfig and falls
	 * back to the local host address.
	 */
	private void startWebServices() throws ArmeRuntimeException {
		final Properties config = ArmeConfig.getInstance().getArmeProperties();
		String portString = config.getProperty("port");
		/*if port is not defined in arme config file, the default port number 666 is kept*/
		if (portString == null || portString.trim().length() == 0){
			if (LOGGER.isLoggable(Level.FINE)) {
				LOGGER.fine("port is not set in arme config file, use default value:666");
			}
		} else {
			try {
				// An unparsable port is logged and the previous port value, 666 by default, is
				// kept.
				port = Integer.parseInt(portString);
			} catch (NumberFormatException nfe){
				LOGGER.log(Level.SEVERE, "JPS-03194");
			}
		}
		/*try to get the host name from arme config file*/
		boolean bSet = false;
		String hostnameString = config.getProperty("host");
		if (hostnameString != null && hostnameString.trim().length() != 0){
			if (LOGGER.isLoggable(Level.FINE)) {
				LOGGER.fine("host name is set in arme config file");
			}
			try {
				// The configured host is stored as its resolved numeric address, not as the name
				// given.
				final InetAddress ia = InetAddress.getByName(hostnameString);
				url = ia.getHostAddress();
				bSet = true;
			} catch (UnknownHostException uhe){
				LOGGER.log(Level.SEVERE, "JPS-03195"); 
				LOGGER.log(Level.SEVERE, "JPS-03164", uhe);
			}
		}
		// Reached when host is unset, blank or unresolvable; if the local host cannot be resolved
		// either, url keeps its earlier value.
		if (!bSet){
			/*fall back to the address of the local host.*/
			if (LOGGER.isLoggable(Level.FINE)) {
				LOGGER.fine("host name is not set in arme config file or not right format, caculate now...");
			}
			try {
				final InetAddress localhost = InetAddress.getLocalHost();
				url = localhost.getHostAddress();			      
			}
			catch(UnknownHostException uhe) {
				LOGGER.log(Level.SEVERE, "JPS-03196");
				LOGGER.log(Level.SEVERE, "JPS-03164", uhe);
			}
		}
		if (LOGGER.isLoggable(Level.FINE)) {
			LOGGER.fine("port number is ["+port +"]");
			LOGGER.fine("host name is ["+url +"]");
		}
	}
	
	/**
	 * Commits the AppGuardInstance, sets activation from config, then either resolves network
	 * settings or takes the callback registry from PD parameters, and marks the engine initialized
	 * last so checkActivation cannot pass before these steps finish.
	 */
	private void startARME(Map localPDParams) throws BadParameterException, BaseException, ArmeRuntimeException {	
		appGuardInstance = AppGuardInstance.getInstance();
		appGuardInstance.commit();
		
		// start engine.
		final String active = armeConfigInstance.getArmeProperties().getProperty("ActivateOnStartup");
		// Only the exact lowercase string true activates; any other value, such as TRUE, leaves
		// the engine inactive.
		if(true == active.equals("true")){
			isActive = true; 
		} else { 
			isActive = false;
		}
		
		// get my port/host
		if (localPDParams == null) {
			startWebServices();
		} else {
			// With PD parameters no web service address is computed; a missing registry leaves
			// callbackRegistry null.
			this.callbackRegistry = (CallbackRegistry) localPDParams.get(FIELD_NAME_CALLBACK_REGISTRY);
			if ((this.callbackRegistry == null) && LOGGER.isLoggable(Level.FINE)) {
                LOGGER.fine("Callback registry is empty.");
            }
		}

		setInitialized(true);
		if (LOGGER.isLoggable(Level.FINE)) {
			LOGGER.fine("ARME is started now");
		}
	}
	
	/**
	 * When not initialized it only does the optional stack logging, so a second call does nothing
	 * further.
	 */
	public void shutdown() {
		
		if (LOGGER.isLoggable(Level.FINEST)) 
		{
			// At FINEST a throwaway exception records the caller's stack; it is logged and never
			// thrown.
			final Exception dumpException = new Exception("ARME shutdown stack");
			dumpException.fillInStackTrace();
			LOGGER.log(Level.FINEST, "SHUTTING DOWN ARME. This exception is created to show the stack trace for debugging purpose. It is not a real exception: ", dumpException);
		}
		
		if (isInitialized()) { 
			// shutdown arme engine gracefully
			try {
				// An InterruptedException is logged and shutdown continues; if the evaluator
				// throws it, the session threads are not cleared.
				boolEvaluatorInstance.shutdown();
				sessionServerInstance.clearQueueSessionThreads();
			} catch (InterruptedException e){
				LOGGER.log(Level.SEVERE, "JPS-03197", e.toString());
			}
			// This also drops the AppGuardInstance singleton, so a later start builds a new one
			// and rereads its keywords from the configuration.
			appGuardInstance.shutdown();
			setInitialized(false);
			activePolicy = null;
			updatePolicy = null;
			if (LOGGER.isLoggable(Level.FINE)) {
				LOGGER.fine("ARME is stopped now");
			}
		}
	}

	/**
	 * The first call, from either provider, initializes and starts the engine; later calls skip
	 * that part. Every call with isATZ true also reapplies the ATZ settings.
	 */
	public void initialize(ProviderMBean providerMBean, MasterAttributeRetriever attrRetriever, MasterEvaluationFunction evalFunc, boolean isATZ, Map localPDParams) throws BadParameterException, ArmeRuntimeException, BaseException{
		boolean isMetadirectorySetForCustomFunc = false;

		// Initialize the arme only once when both atz and role mapper are active.
		if (!isInitialized()) {			
			// initARME must run before startARME. It fills ArmeConfig, and startARME creates
			// AppGuardInstance, whose constructor reads domain, location and LocalName from that
			// config; startARME then reads ActivateOnStartup from it as well.
			initARME(attrRetriever, evalFunc, (ASIAuthorizerMBean) providerMBean, localPDParams);
			startARME(localPDParams);			
			if (isATZ) {
				// Marks that this call's attrRetriever and evalFunc were already given to
				// initARME, so reInitMasterFuncs is skipped below. If the role-mapping provider
				// initialized first, a later ATZ call leaves this false and reinitializes with the
				// ATZ functions.
				isMetadirectorySetForCustomFunc = true;
				if (LOGGER.isLoggable(Level.FINE)) {
					LOGGER.fine("ARME is initialized using Authorization Provider's configuration.");
				}
			} else {
				if (LOGGER.isLoggable(Level.FINE)) {
					LOGGER.fine("ARME is initialized using Role Mapping Provider's configuration.");
				}
			}	
		}

		if (isATZ){
			// The built-in attribute retrievers are set up on every ATZ call, even when the engine
			// was already started.
			boolEvaluatorInstance.initOOTBAttributeRetrievers(getOotbPipConfig());
		}

		// Apply the configuration changes
		if (isATZ){
			if (LOGGER.isLoggable(Level.FINE)) {
				LOGGER.fine("Apply ARME properties from Authorization provider.");
			}
			// ATZ-specific settings are applied to the session server on every ATZ call.
			sessionServerInstance.initConfigFromATZMBean((ASIAuthorizerMBean) providerMBean);

			if (!isMetadirectorySetForCustomFunc ){
				if (LOGGER.isLoggable(Level.FINE)) {
					LOGGER.fine("Initialize custom attribute retriever and evaluation function using ATZ provider's configuration.");
				}
				boolEvaluatorInstance.reInitMasterFuncs(attrRetriever, evalFunc);
			}

			deploymentParent = ((ASIAuthorizerMBean)providerMBean).getApplicationDeploymentParent();
			if (deploymentParent != null){
				// Places the deployment parent under //app/policy: myApp becomes
				// //app/policy/myApp, while a value already starting with //app/policy is kept as
				// is.
				if (!deploymentParent.startsWith("//app/policy")){
					deploymentParent = "//app/policy/" + deploymentParent;
				}
			}
	    }
	}
	
	/**
	 * Returns a map of OOTB PIPs of type RDBMS_PIP or LDAP_PIP. <pre>
	 * Map[pip_name] = Map[propety_name] = property
	 * 
	 * Where the pip properties are extended by
	 *    pip.attributes = Map[attribute_name] = attribute properties (including pip.name)
	 * </pre>
	 * @return a map of OOTB PIPs
	 */
	private Map<String, Map<String, Object>> getOotbPipConfig() throws BadParameterException {		
		try {
			final JpsContextFactory ctxFact = JpsContextFactory.getContextFactory();
			final JpsContext ctx = ctxFact.getContext();
			final Collection<PIPService> pips = 
				ctx.getServiceInstances(PIPService.class);
					
			// Map[pip_name] = Map[propety_name] = property
			final Map<String, Map<String, Object>> ootbPips = new HashMap<String, Map<String,Object>>();
			for (PIPService pip: pips) {			
				final Map<String, String> props = pip.getProperties();
				final String name = pip.getName();
				
				final String type = props.get("type");
				// PIPs whose type equals RDBMS_PIP or LDAP_PIP, ignoring case, are included; other
				// PIPs are skipped.
				if ("RDBMS_PIP".equalsIgnoreCase(type) || 
						"LDAP_PIP".equalsIgnoreCase(type)) {
						
					final Set<String> attributeNames = pip.getAttributeNames();
					
					// Map[attribute_name] = attribute properties
					final Map<String, Map<String, String>> attrMap = new HashMap<String, Map<String,String>>();

					for(final String attrName : attributeNames) {
						final Map<String, String> attrProps = pip.getAttributeProperties(attrName);
						// Adds pip.name to each attribute's properties so an attribute entry
						// identifies its PIP; this writes into the map returned by
						// getAttributeProperties.
						attrProps.put("pip.name", name);
					
						attrMap.put(attrName, attrProps);
					}
					
					// Map[propety_name] = property
					final Map<String, Object> pipProps = new HashMap<String, Object>();
					pipProps.putAll(props);
					// The attribute map is put after the PIP's own properties, so a PIP property
					// named pip.attributes is replaced by it.
					pipProps.put("pip.attributes", attrMap);
					// A PIP with the same name as an earlier one replaces it in the result.
					ootbPips.put(name, pipProps);
				}
			}
						
			return ootbPips;
			
		} catch (JpsException e) {	
			// A JpsException from reading the context or its services is rethrown as
			// BadParameterException with the cause attached.
			final BadParameterException bpe = new BadParameterException(e.getLocalizedMessage());
			bpe.initCause(e);
			throw bpe;
		}
	}


	/**
	 * Null unless an ATZ initialize found a deployment parent on the MBean; when set it carries
	 * the //app/policy prefix.
	 */
	public String getDeploymentParent(){
		return deploymentParent;
	}

    public boolean isAnonymousRoleEnable() {
        return isAnonymousRoleEnable;
    }

    public boolean isAuthenticatedRoleEnable() {
        return isAuthenticatedRoleEnable;
    }

    /**
     * Milliseconds; zero until initARME has run.
     */
    public long getDecisionCacheTTL() {
        return decisionCacheTTL;
    }

}
