/*
 * At construction, indexes every configured RDBMS retriever under each attribute name it declares.
 * On a request, it expands the attribute's query with session values, checks the shared attribute
 * cache, and otherwise runs the query with failover across the retriever's connection refs. The
 * first value found is stored in the session. Connection state such as the active index and the
 * latest failure lives on each RDBMSAttributeRetriever and is updated here.
 */
package com.bea.security.providers.authorization.asi.ARME.evaluator;

import com.bea.security.providers.authorization.asi.ARME.common.AttributeValue;
import com.bea.security.providers.authorization.asi.ARME.exceptions.ArmeRuntimeException;
import com.bea.security.providers.authorization.asi.ARME.ootbretrievers.RDBMSAttributeRetriever;
import com.bea.security.providers.authorization.asi.ARME.ootbretrievers.attribute.QueryAttribute;
import com.bea.security.providers.authorization.asi.ARME.ootbretrievers.attribute.RdbmsAttribute;
import com.jalrazo.BadParameterException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.security.jps.util.JpsBundleType;
import oracle.security.jps.util.JpsLogger;
import oracle.security.jps.util.JpsModuleType;

/**
 * Resolves policy attributes with the SQL queries of the configured RDBMS attribute retrievers,
 * the JDBC sibling of LdapAttributeRetrieverImpl. The handled names come from the configuration.
 */
public class RdbmsAttributeRetrieverImpl extends BaseAttributeRetrieverImpl {

    private static final Logger LOGGER = JpsLogger.getLogger(JpsModuleType.AUTHORIZATION, JpsBundleType.POLICYSTORE);

    /**
     * Maps each attribute name to the retrievers that declare it; filled once, at construction.
     */
    private HashMap<String, List<RDBMSAttributeRetriever>> rdbmsAttributeMap = new HashMap<String, List<RDBMSAttributeRetriever>>();

    public RdbmsAttributeRetrieverImpl(Map<String, Map<String, Object>> props) throws BadParameterException {
        super(props);
        // With no RDBMS retrievers configured the map stays empty and no names are handled.
        HashMap rdbmsRetrievers = getRetrieverConfiguration().getRDBMSAttributeRetrievers();
        if (rdbmsRetrievers != null) {
            for (Iterator it = rdbmsRetrievers.values().iterator(); it.hasNext();) {
                RDBMSAttributeRetriever retriever = (RDBMSAttributeRetriever) it.next();
                HashMap attributes = retriever.getOOTBAttributes();
                if (attributes != null) {
                    for (Iterator attrIt = attributes.values().iterator(); attrIt.hasNext();) {
                        // The retriever is added under each declared attribute name, so a name
                        // declared by several retrievers maps to each of them in iteration order.
                        updateAttributeMap(((QueryAttribute) attrIt.next()).getAttributeName(), retriever, rdbmsAttributeMap);
                    }
                }
            }
        }
    }

    @Override
    public String[] getHandledAttributeNames() {
        // The handled names are derived from this map's contents.
        return getInternalHandledAttributes(rdbmsAttributeMap);
    }

    /**
     * Tries the retrievers mapped to the name in list order and stops at the first that yields a
     * value, from the cache or from its database. Each %name% of the query is bound as a statement
     * parameter. Any exception is logged and rethrown as ArmeRuntimeException.
     */
    @Override
    public boolean getAttributeValue(EvalSession session, String attributeName)
        throws BadParameterException, ArmeRuntimeException
    {
        try {
            for (RDBMSAttributeRetriever retriever : rdbmsAttributeMap.get(attributeName)) {
                RdbmsAttribute attribute = (RdbmsAttribute) retriever.getOOTBAttributes().get(attributeName);
                List<String> params = new ArrayList<String>();
                // params is filled by expandQuery while the SQL is built; its order is the order
                // the values are bound in executeQuery.
                String sql = expandQuery(attribute, session, params);
                // The key joins the name, the expanded SQL, the parameter list and the retriever
                // name. For example, "ORG:SELECT org FROM u WHERE id = ?[jdoe]@hr" differs from
                // the same query for another user or through another retriever.
                String cacheKey = attributeName + ":" + sql + params + "@" + retriever.getRetrieverName();
                AttributeValue value = getFromAttributeCache(cacheKey);
                if (value == null) {
                    value = executeQuery(retriever, sql, params);
                    if (value != null) {
                        // Only a found value is cached, so a miss queries the database again on
                        // every request.
                        addToAttributeCache(cacheKey, value, attribute.getTTL());
                    }
                }
                if (value != null) {
                    // The session's setAttribute result is returned for the first retriever that
                    // yields a value; the remaining retrievers are not tried.
                    return session.setAttribute(attributeName, value, true);
                }
            }
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "JPS-03164", ex);
            throw new ArmeRuntimeException(ex.getMessage());
        }
        // Reached when every mapped retriever came back empty.
        return false;
    }

    /**
     * Fails over across the retriever's connection refs as LdapAttributeRetrieverImpl does, and
     * reads the first column of every row. Returns null if there is no row or every server fails.
     */
    private AttributeValue executeQuery(RDBMSAttributeRetriever retriever, String sql, List<String> params)
        throws ArmeRuntimeException
    {
        String[] refs = retriever.getConnectionRefs();
        // The first attempt goes to ref 0 while the primary counts as active, and otherwise to the
        // index last recorded as working.
        int currRef = retriever.isPrimaryConnectionActive() ? 0 : retriever.getActiveConnectionIndex();
        // Each ref gets at most one attempt per call.
        for (int i = 0; i < refs.length; i++) {
            List<String> values = new ArrayList<String>();
            // try-with-resources closes the statement and the connection after every attempt,
            // whether it succeeds or fails.
            try (Connection conn = retriever.getConnection(refs[currRef]);
                    PreparedStatement statement = conn.prepareStatement(sql)) {
                for (int p = 0; p < params.size(); p++) {
                    // JDBC parameters are numbered from 1, so params.get(0) fills the first
                    // placeholder.
                    statement.setString(p + 1, params.get(p));
                }
                try (ResultSet rows = statement.executeQuery()) {
                    while (rows.next()) {
                        // A NULL in the first column adds nothing, so rows that are all NULL count
                        // as no rows.
                        if (rows.getString(1) != null) {
                            values.add(rows.getString(1));
                        }
                    }
                }
                // Recording the working index lets the next call start from this ref.
                retriever.setActiveConnectionIndex(currRef);
            } catch (Exception e) {
                // Only a failure on the primary ref is recorded with setLatestFailure; failures on
                // other refs are only logged.
                if (0 == currRef) {
                    retriever.setLatestFailure();
                    LOGGER.log(Level.WARNING, "JPS-03220", e.getLocalizedMessage());
                } else {
                    LOGGER.log(Level.WARNING, "JPS-03221", e.getLocalizedMessage());
                }
                // While the primary still counts as active, the next attempt goes back to ref 0.
                // Otherwise it moves to the next ref and wraps: with three refs, a failure on 2
                // moves to 0.
                currRef = retriever.isPrimaryConnectionActive() ? 0 : (currRef + 1) % refs.length;
                continue;
            }
            // A query that ran without error is taken as the answer, so an empty result returns
            // null without trying another ref.
            if (values.isEmpty()) {
                return null;
            }
            AttributeValue value = new AttributeValue();
            for (String v : values) {
                // A single value is stored with setValue. Two or more are each added with
                // addValue, giving a multi-valued attribute.
                if (values.size() > 1) {
                    value.addValue(v, false);
                } else {
                    value.setValue(v);
                }
            }
            return value;
        }
        // Reached only when every attempt threw.
        return null;
    }
}
