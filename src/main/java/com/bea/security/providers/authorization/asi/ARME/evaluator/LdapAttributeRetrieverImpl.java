/*
 * Resolves attribute values for an authorization evaluation session by running LDAP subtree
 * searches. During construction, init builds a map from each attribute name to the configured LDAP
 * retrievers that declare it. getAttributeValue(session, name) tries those retrievers in order.
 * For each one it expands the search base and filter against the session and checks the attribute
 * cache under a key built from name, filter and base. On a cache miss it queries LDAP, failing
 * over across the retriever's configured servers. The first non-null value is stored on the
 * session and ends the loop, and any exception is logged and rethrown as ArmeRuntimeException.
 */
package com.bea.security.providers.authorization.asi.ARME.evaluator;

import com.bea.security.providers.authorization.asi.ARME.common.AttributeSet;
import com.bea.security.providers.authorization.asi.ARME.common.AttributeValue;
import com.bea.security.providers.authorization.asi.ARME.exceptions.ArmeRuntimeException;
import com.bea.security.providers.authorization.asi.ARME.exceptions.CredvarException;
import com.bea.security.providers.authorization.asi.ARME.exceptions.NotReadyException;
import com.bea.security.providers.authorization.asi.ARME.ootbretrievers.LDAPAttributeRetriever;
import com.bea.security.providers.authorization.asi.ARME.ootbretrievers.attribute.LdapAttribute;
import com.bea.security.providers.authorization.asi.ARME.ootbretrievers.attribute.QueryAttribute;
import com.jalrazo.BadParameterException;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.DirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

import oracle.security.jps.util.JpsBundleType;
import oracle.security.jps.util.JpsLogger;
import oracle.security.jps.util.JpsModuleType;

public class LdapAttributeRetrieverImpl extends BaseAttributeRetrieverImpl {

    private static final Logger LOGGER = JpsLogger.getLogger(JpsModuleType.AUTHORIZATION, JpsBundleType.POLICYSTORE);
    private String CLASSNAME = LdapAttributeRetrieverImpl.class.getName();

    /**
     * Filled only by init while the constructor runs. It is read afterwards by
     * getHandledAttributeNames and getAttributeValue.
     */
    private HashMap<String, List<LDAPAttributeRetriever>> ldapAttributeMap = new HashMap<String, List<LDAPAttributeRetriever>>();
    /**
     * Matches every entry, so an attribute with no query of its own returns every entry under the
     * search base. This filter is used as is, without expansion.
     */
    private final static String DEFAULT_FILTER = "(objectclass=*)";

    /**
     * init needs the retriever configuration that the superclass derives from props, so it must
     * run after super(props).
     */
    public LdapAttributeRetrieverImpl(Map<String, Map<String, Object>> props) throws BadParameterException {
        super(props);
        init();
    }

    @Override
    public String[] getHandledAttributeNames() {
        if (LOGGER.isLoggable(Level.FINE)) {
            LOGGER.fine("LDAP Attribute Retriver - getHandledAttributeNames");
            logAttributes(ldapAttributeMap, LOGGER);
        }
        return getInternalHandledAttributes(ldapAttributeMap);
    }

    /**
     * Returns true only when some retriever yields a non-null value and session.setAttribute then
     * reports success. If every retriever finds nothing, the session is left unchanged and false
     * is returned.
     */
    public boolean getAttributeValue(EvalSession session, String attributeName) throws BadParameterException, ArmeRuntimeException {
        boolean bRet = false;
        try {
            LOGGER.fine("Trying to retrieve attribute " + attributeName);
            List<LDAPAttributeRetriever> retrievers = ldapAttributeMap.get(attributeName);
            for (LDAPAttributeRetriever retriever : retrievers) {
                LOGGER.fine("Found parent LDAP retriever for the requested attribute " + attributeName);
                // The attribute's own settings (query, TTL) come from the retriever that declared
                // it. The cast requires every attribute declared by an LDAP retriever to be an
                // LdapAttribute.
                LdapAttribute ldapAttribute = (LdapAttribute) retriever.getOOTBAttributes().get(attributeName);
                // The search base goes through the same session-based expansion as the filter, so
                // both the base and the filter can vary per request.
                String myBaseDN = expandLDAPQuery(ldapAttribute, retriever.getSearchBase(), session);
                LOGGER.fine("Looking for attribute: " + attributeName + ", based on " + myBaseDN);
                String strFilter = ldapAttribute.getAttributeQuery();
                // A null or empty query falls back to DEFAULT_FILTER. Any other query is expanded
                // against the session first.
                String myFilter = (null == strFilter || 0 == strFilter.length()) ? DEFAULT_FILTER : expandLDAPQuery(ldapAttribute, strFilter, session);
                LOGGER.fine("Looking for attribute: " + attributeName + ", using LDAP query " + myBaseDN + " and (expanded) filter " + myFilter);

                AttributeValue attributeValue = null;

                long cacheTTL = ldapAttribute.getTTL();
                // Built from the expanded base and filter, so two sessions that expand to the same
                // query share one cache entry. executeLdapQuery writes under this same key.
                String cacheKey = buildKey(attributeName, myBaseDN, myFilter);
                attributeValue = getFromAttributeCache(cacheKey);
                if (attributeValue == null) {
                    LOGGER.fine("Attribute " + attributeName + " not found in cache, need to retrieve it");
                    attributeValue = getAttributeValue(myBaseDN, myFilter, retriever, attributeName, session, cacheTTL);
                }
                // A null result, meaning the value is not cached and not found in LDAP, moves on
                // to the next retriever. The first hit stops the search.
                if (attributeValue != null) {
                    LOGGER.fine("Found value, setting session attribute " + attributeName);
                    bRet = session.setAttribute(attributeName, attributeValue, true);
                    break;
                }
            }

        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "JPS-03164", ex);
            // Only the message is carried into ArmeRuntimeException, so the original stack trace
            // survives only in the SEVERE log record.
            throw new ArmeRuntimeException(ex.getMessage());
        }
        return bRet;
    }

    /**
     * Fails over across the retriever's servers, making at most serversConfigured attempts. It
     * starts at index 0 when the primary is active, or at the last index that worked. A server
     * whose query completes ends the loop even if the attribute was not found. Example: with 3
     * servers, the primary inactive and active index 1, it tries 1, then 2, then 0. It returns
     * null when every attempt fails or the query finds no match.
     */
    private AttributeValue getAttributeValue(final String myBaseDN, final String myFilter, final LDAPAttributeRetriever retriever, final String attributeName, final EvalSession session, final long cacheTTL)
            throws BadParameterException, ArmeRuntimeException, CredvarException, NotReadyException {
        AttributeValue attrVal = null;
        int currRef = 0;
        // With no configured servers the loop never runs and null is returned.
        int serversConfigured = retriever.getConnectionRefs().length;

        // index for the ldap server to use
        if (retriever.isPrimaryConnectionActive()) {
            currRef = 0;
        } else {
            currRef = retriever.getActiveConnectionIndex();
        }

        // Run thru all the servers to get a workable connection
        for (int i = 0; i < serversConfigured; i++) {
            DirContext conn = null;
            try {

                String serverURL = retriever.getConnectionRef(currRef);
                conn = retriever.getConnection(serverURL);
                attrVal = executeLdapQuery(session, conn, attributeName, myBaseDN, myFilter, cacheTTL);
                // The connection goes back to the retriever only after a completed query. A failed
                // attempt disconnects it instead.
                returnConn(retriever, conn);
                // Remembering the working index lets the next call start here while the primary
                // stays inactive.
                retriever.setActiveConnectionIndex(currRef);
                break;

            } catch (Exception dse) {

                if (conn != null)
                    disconnectConn(retriever, conn);

                // Only a failure on index 0, the primary, is recorded on the retriever. Primary
                // and secondary failures are logged under different message ids.
                if (0 == currRef) {
                    retriever.setLatestFailure();
                    LOGGER.log(Level.WARNING, "JPS-03220", dse.getLocalizedMessage());
                } else {
                    LOGGER.log(Level.WARNING, "JPS-03221", dse.getLocalizedMessage());
                }


                // switch back to the primary server if it is active again, otherwise try the next one

                if (retriever.isPrimaryConnectionActive()) {
                    currRef = 0;
                }
                else {
                    // Wraps around: with 3 servers, index 2 moves on to 0.
                    currRef = (currRef + 1) % serversConfigured;
                }
            }
        }
        LOGGER.fine("Attribute: " + attributeName + ", result: " + attrVal);
        return attrVal;
    }

    /**
     * The exception is swallowed and logged at FINE, so a value already read is still returned.
     */
    private void returnConn(LDAPAttributeRetriever retriever, DirContext conn) {
        try {
            retriever.returnConnection(conn);
        } catch (InvocationTargetException e) {
            LOGGER.fine("Get exception when returing connection. retriever: " + retriever + " connection: " + conn);
        }
    }

    /**
     * The NamingException is swallowed so that failover can go on to the next server.
     */
    private void disconnectConn(LDAPAttributeRetriever retriever, DirContext conn) {
        try {
            retriever.disconnectConnection(conn);
        } catch (NamingException e) {
            LOGGER.fine("Get exception when disconnecting connection. retriever: " + retriever + " connection: " + conn);
        }
    }

    /**
     * Builds an AttributeValue for each attribute of each matching entry. Only those whose ID
     * equals attributeName, ignoring case, are returned and cached. When several entries match,
     * each later match overwrites both the returned value and the cache entry. A NamingException
     * from the search propagates so the caller can fail over.
     */
    private AttributeValue executeLdapQuery(final EvalSession session, final DirContext conn, final String attributeName, final String searchBase, final String myFilter, final long cacheTTL)
            throws BadParameterException, ArmeRuntimeException, CredvarException, NotReadyException, NamingException {
        AttributeValue attrVal = null;
        // The arguments are subtree scope, no count limit (replaced just below), no time limit, a
        // null attribute list so all attributes are returned, and no object return or link
        // dereferencing.
        SearchControls sc = new SearchControls(SearchControls.SUBTREE_SCOPE, 0, 0, null, false, false);
        // Don't expect multiple entries from search, but be careful anyway
        sc.setCountLimit(50);

        NamingEnumeration<SearchResult> myResults =
                conn.search(searchBase,
                        myFilter, sc);
        if (myResults != null) {
            String nextName;
            AttributeSet attrsSet = new AttributeSet();

            // Reused for every attribute and cleared before each one is read.
            ArrayList attributeValues = new ArrayList();

            LOGGER.fine("Checking the results from LDAP query...");

            while (myResults.hasMoreElements()) {
                SearchResult myEntry = myResults.next();
                LOGGER.fine("Found entry with DN: " + myEntry.getNameInNamespace());
                NamingEnumeration entryAttrs = myEntry.getAttributes().getAll();

                while (entryAttrs.hasMore()) {
                    Attribute nextAttr = (Attribute) entryAttrs.nextElement();
                    nextName = nextAttr.getID();
                    LOGGER.fine("Found LDAP attribute with name: " + nextName);
                    attributeValues.clear();
                    LOGGER.fine("Iterating through atribute values...");
                    for (Enumeration valsInAttr = nextAttr.getAll(); valsInAttr.hasMoreElements();) {
                        Object nextValue = valsInAttr.nextElement();
                        attributeValues.add(nextValue);
                        LOGGER.fine("Added attribute value: " + nextValue);
                    }

                    int numValues = attributeValues.size();
                    // One value is stored with setValue, and two or more are added one by one. An
                    // attribute with zero values leaves nextVal empty.
                    boolean multiValueAttr = numValues > 1;
                    LOGGER.fine("Attribute " + nextName + ", number of values: " + numValues);

                    AttributeValue nextVal = new AttributeValue();
                    attrsSet.setAttributeValue(nextName, nextVal);

                    for (int i = 0; i < numValues; i++) {
                        Object value = attributeValues.get(i);
                        // A null raw value is kept as null instead of becoming the string "null".
                        String strValue = (value == null ? null : value.toString());
                        if (multiValueAttr) {
                            LOGGER.fine("Adding value " + strValue + " to a multi-valued attribute " + nextName);
                            nextVal.addValue(strValue, false);
                        } else {
                            LOGGER.fine("Setting value " + strValue + " of a single-valued attribute " + nextName);
                            nextVal.setValue(strValue);
                        }
                    } // for
                    // LDAP attribute IDs ignore case, so a returned "Mail" matches a requested
                    // "mail". The cache key uses the requested name, so the lookup in
                    // getAttributeValue finds it.
                    if (nextName.equalsIgnoreCase(attributeName)) {
                        attrVal = nextVal;
                        String cacheKey = buildKey(attributeName, searchBase, myFilter);
                        addToAttributeCache(cacheKey, nextVal, cacheTTL);
                    }
                } // while attributes
            } //while results
            LOGGER.fine("All attributes have been processed, adding to cache now...");
        }
        return attrVal;
    }

    /**
     * This method is responsible for creating a map from the list of attributes known by the retriever,
     * passed in via the constructor, to a list of retrievers that can handle it.
     *
     * @throws BadParameterException
     *             if something goes wrong.
     */
    private void init() throws BadParameterException {
        LOGGER.fine("LDAP Attribute Retriver - init");

        RetrieverConfiguration retrieverConfiguration = getRetrieverConfiguration();



        // A null map means no LDAP retrievers are configured, and ldapAttributeMap stays empty.
        HashMap ldapRetrievers = retrieverConfiguration.getLDAPAttributeRetrievers();
        if (ldapRetrievers != null) {
            Collection ldapRetrieversSet = ldapRetrievers.values();
            Iterator ldap_iterator = ldapRetrieversSet.iterator();
            if (ldap_iterator != null) {
                while (ldap_iterator.hasNext()) {
                    LDAPAttributeRetriever retriever = (LDAPAttributeRetriever) ldap_iterator.next();
                    LOGGER.fine("LDAP Attribute Retriver - retriever name" + retriever.getRetrieverName());
                    HashMap attributesList = retriever.getOOTBAttributes();
                    if (attributesList != null) {
                        Iterator iterator = attributesList.values().iterator();
                        if (iterator != null) {
                            while (iterator.hasNext()) {

                                // Each attribute is registered under its getAttributeName, not its
                                // map key. getAttributeValue looks it up again in
                                // getOOTBAttributes by that name, so the two have to agree.
                                QueryAttribute ootbAttribute = (QueryAttribute) iterator.next();
                                LOGGER.fine("LDAP Attribute Retriver - attribute name" + ootbAttribute.getAttributeName());
                                updateAttributeMap(ootbAttribute.getAttributeName(), retriever, ldapAttributeMap);
                            }
                        }
                    }
                }
            }

        }
    }

    private static String buildKey(final String attrName, final String base, final String query) {
        return attrName + ":" + query + "@" + base;
    }

}
