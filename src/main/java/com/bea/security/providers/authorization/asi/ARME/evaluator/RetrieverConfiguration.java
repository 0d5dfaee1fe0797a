package com.bea.security.providers.authorization.asi.ARME.evaluator;

import com.bea.retrievers.attributeretrievers.AttributeRetrieversDocument;
import com.bea.security.providers.authorization.asi.ARME.ootbretrievers.CustomAttributeRetriever;
import com.bea.security.providers.authorization.asi.ARME.ootbretrievers.LDAPAttributeRetriever;
import com.bea.security.providers.authorization.asi.ARME.ootbretrievers.RDBMSAttributeRetriever;
import com.jalrazo.BadParameterException;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.security.jps.internal.policystore.OESLogger;

/**
 * Retriever maps are static, so every instance shares them. They fill lazily from the stored MBean
 * map, keyed by PIP name, on the first getter call that finds its own map still null.
 */
public class RetrieverConfiguration {

    /**
     * Static and overwritten by every constructor call, so constructing directly replaces the
     * MBean map used by all instances.
     */
    private static Map<String, Map<String, Object>> mAuthorizerMBean = null;

    private static RetrieverConfiguration retrieverConfiguration = null;

    private static HashMap attributeRetrievers = null;

    private static HashMap rdbmsRetrievers = null;

    private static HashMap ldapRetrievers = null;

    private static HashMap sdoRetrievers = null;

    private static HashMap customRetrievers = null;

    private static HashMap identityRetrievers = null;

    public static final String RDBMS_RETRIEVER_SHORT = "RDBMS_PIP";
    public static final String LDAP_RETRIEVER_SHORT = "LDAP_PIP";
    public static final String CUSTOM_RETRIEVER_SHORT = "CUSTOM_PIP";
    // /PIP properties
    // /PIP-specific properties
    public static final String PIP_PROPERTY_TYPE = "type";
    // / JDBC property names
    public static final String PIP_DB_JDBC_DRIVER = "jdbc.driver";
    public static final String PIP_DB_JDBC_URL = "jdbc.url";
    // / Datasource
    public static final String PIP_DB_DS_JNDI_NAME = "datasource.jndi.name";
    // /LDAP specific
    public static final String PIP_LDAP_URL = "ldap.url";
    public static final String PIP_LDAP_SEARCH_BASE = "search.base";
    // /Custom plugin specific properties
    public static final String PIP_CUSTOM_PLUGINS = "classnames";
    // /common
    public static final String PIP_RETRY_INTERVAL = "failed.server.retry.interval";
    public static final String PIP_SECURITY_PRINCIPAL = "security.principal";
    public static final String PIP_SECURITY_CREDENTIAL = "security.credential";
    public static final String PIP_ATTRIBUTES = "pip.attributes";
    public static final String PIP_NAME = "pip.name";
    public static final String PIP_ATTRIBUTE_NAME = "name";
    public static final String PIP_ATTRIBUTE_QUERY = "query";
    public static final String PIP_ATTRIBUTE_CACHED = "cached";
    public static final String PIP_ATTRIBUTE_CACHE_TTL = "ttl";
    // a node in attribute-retrievers mbean
    public static final String OOTB_PIP_ATTRIBUTE_TYPE = "ootb.pip.attr.type";

    // config document and roots
    public AttributeRetrieversDocument.AttributeRetrievers iretrievers = null;
    public AttributeRetrieversDocument retrieverDocument = null;

    private static Logger LOGGER = OESLogger.getLogger(OESLogger.ATZ_PROVIDER,
            RetrieverConfiguration.class);

    public RetrieverConfiguration(Map<String, Map<String, Object>> mbean) {
          mAuthorizerMBean = mbean;
    }

    /**
     * Retrieves the instance of the retriever configuration
     *
     * @return retriever configuration
     */
    public static synchronized RetrieverConfiguration getInstance(Map<String, Map<String, Object>> mbean) {

        // Only the first call's argument is used. Later calls return the existing instance and
        // ignore their mbean argument.
        if (retrieverConfiguration == null)
            retrieverConfiguration = new RetrieverConfiguration(mbean);

        return retrieverConfiguration;
    }

    /**
     * Initializes the attribute retrievers from the stored MBean configuration
     *
     */
    private void initializeRetrievers() throws BadParameterException {

        if (LOGGER.isLoggable(Level.FINE)) {
          LOGGER.fine("Requested initialization of retriever configuration, stored MBean: " + mAuthorizerMBean);
        }

        // With no MBean map nothing is built and every getter returns null.
        if (mAuthorizerMBean != null) {
          initializeRetrievers(mAuthorizerMBean);
        }
    }


   /**
    * This method creates the attribute retriever instances.
    * Configuration errors are logged, not thrown.
    */
    private void initializeRetrievers(Map<String, Map<String, Object>> mBean) throws BadParameterException {

        // Each value is that PIP's property map, read with the PIP_* keys above. Its "type"
        // equals one of the *_RETRIEVER_SHORT constants, ignoring case. Other types are skipped silently.
        for(String pipName : mBean.keySet()) {
            try {
              Map<String, Object> config = mBean.get(pipName);

              // Read the type from the config
              String type = (String) config.get(PIP_PROPERTY_TYPE);

              if (LOGGER.isLoggable(Level.FINE)) {
                LOGGER.fine("Processing retriever; name: " + pipName
                            + ", type: " + type);
              }

              // A missing "type" throws NullPointerException here. The catch below logs it and goes
              // on with the next entry.
              if (type.equalsIgnoreCase(RDBMS_RETRIEVER_SHORT)) {

                if (rdbmsRetrievers == null)
                  rdbmsRetrievers = new HashMap();
                // The lookup uses the MBean key, but entries are stored under getRetrieverName().
                // A hit returns from the whole method, so later entries are not processed.
                if (rdbmsRetrievers.get(pipName) != null)
                  // we assume that all the retrievers are there
                  return;

                RDBMSAttributeRetriever rdbmsRetriever = new RDBMSAttributeRetriever(config);
                rdbmsRetriever.addOOTBAttributes((Map)config.get(PIP_ATTRIBUTES));
                rdbmsRetrievers.put(rdbmsRetriever.getRetrieverName(), rdbmsRetriever);

                // Combined map over all types. Two retrievers with the same name overwrite each
                // other here, and the later one wins.
                if (attributeRetrievers == null)
                  attributeRetrievers = new HashMap();
                attributeRetrievers.put(rdbmsRetriever.getRetrieverName(), rdbmsRetriever);

              } else if (type.equalsIgnoreCase(LDAP_RETRIEVER_SHORT)) {
                if (LOGGER.isLoggable(Level.FINE)) {
                  LOGGER.fine("Retriever Configuration : get configured ldap retrievers ");
                }

                if (ldapRetrievers == null)
                  ldapRetrievers = new HashMap();
                if (ldapRetrievers.get(pipName) != null)
                  // we assume that all the retrievers are there
                  return;

                LDAPAttributeRetriever ldapRetriever = new LDAPAttributeRetriever(config);
                if (LOGGER.isLoggable(Level.FINE)) {
                  LOGGER.fine("Retriever Configuration : retriever name " + ldapRetriever.getRetrieverName());
                }
                ldapRetriever.addOOTBAttributes((Map)config.get(PIP_ATTRIBUTES));
                ldapRetrievers.put(ldapRetriever.getRetrieverName(), ldapRetriever);

                if (attributeRetrievers == null)
                  attributeRetrievers = new HashMap();
                attributeRetrievers.put(ldapRetriever.getRetrieverName(), ldapRetriever);

              }
              else if (type.equalsIgnoreCase(CUSTOM_RETRIEVER_SHORT)) {

                if (LOGGER.isLoggable(Level.FINE)) {
                  LOGGER.fine("Retriever Configuration : get configured custom retrievers ");
                }

                if (customRetrievers == null)
                  customRetrievers = new HashMap();
                if (customRetrievers.get(pipName) != null)
                  // we assume that all the retrievers are there
                  return;

                CustomAttributeRetriever customRetriever = new CustomAttributeRetriever(config);
                customRetriever.addOOTBAttributes((Map)config.get(PIP_ATTRIBUTES));
                customRetrievers.put(customRetriever.getRetrieverName(), customRetriever);

                if (attributeRetrievers == null)
                  attributeRetrievers = new HashMap();
                attributeRetrievers.put(customRetriever.getRetrieverName(), customRetriever);
              }
            } catch (Exception ex) {
              LOGGER.log(Level.SEVERE, "JPS-03229");
              LOGGER.log(Level.SEVERE, "JPS-03164", ex);
            }
        }
    }

    /**
     * Returns all the Information retrievers.
     *
     * @return HashMap of all the configured information retrievers
     * @throws BadParameterException
     */
    public synchronized HashMap getAllAttributeRetrievers() throws BadParameterException {

        // Same pattern in every getter: reinitialize only while this getter's map is null.
        // sdoRetrievers and identityRetrievers are never assigned in this class, so their getters
        // rerun initialization on every call and return null.
        if (attributeRetrievers == null)
            initializeRetrievers();
        return attributeRetrievers;
    }

    /**
     * Returns RDBMS information retrievers.
     *
     * @return HashMap of all the configured rdbms retrievers
     * @throws BadParameterException
     */
    public synchronized HashMap getRDBMSAttributeRetrievers() throws BadParameterException {

        if (rdbmsRetrievers == null)
            initializeRetrievers();
        return rdbmsRetrievers;
    }

    /**
     * Returns SDO information retrievers.
     *
     * @return HashMap of all the configured sdo retrievers
     * @throws BadParameterException
     */
    public synchronized HashMap getSDOAttributeRetrievers() throws BadParameterException {

        if (sdoRetrievers == null)
            initializeRetrievers();

        return sdoRetrievers;
    }

    /**
     * Returns Custom information retrievers.
     *
     * @return HashMap of all the configured custom retrievers
     * @throws BadParameterException
     */
    public synchronized HashMap getCustomAttributeRetrievers() throws BadParameterException {


        LOGGER.fine("Getting custom attribute retrivers...");

        if (customRetrievers == null)
        {
          LOGGER.fine("Retrievers not yet initialized - loading them...");
          initializeRetrievers();
        }

        // customRetrievers can still be null after a failed or empty initialization.
        LOGGER.fine("Number of configured retrievers: " + (null != customRetrievers ? customRetrievers.size() : 0));

        return customRetrievers;
    }

    /**
     * Returns Identity information retrievers.
     *
     * @return HashMap of all the configured Identity retrievers
     * @throws BadParameterException
     */
    public synchronized HashMap getIdentityAttributeRetrievers() throws BadParameterException {

        if (identityRetrievers == null)
            initializeRetrievers();
        return identityRetrievers;
    }

    /**
     * Returns LDAP information retrievers.
     *
     * @return HashMap of all the configured LDAP retrievers
     * @throws BadParameterException
     */
    public synchronized HashMap getLDAPAttributeRetrievers() throws BadParameterException {

        if (ldapRetrievers == null) {
          LOGGER.fine("Retriever Configuration : getLDAPAttributeRetrievers ");
          initializeRetrievers();
        }

        return ldapRetrievers;
    }

    /**
     * Always throws RuntimeException and never returns a value.
     */
    public static String decrypt(String value) {

        throw new RuntimeException("Unused code has been reached!");
    }
}
