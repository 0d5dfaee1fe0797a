/*
 * Plugs a relational database into BaseAttributeRetriever. createAttribute turns each configured
 * attribute into an RdbmsAttribute that holds its SQL query. getConnectionRefList says where to
 * connect, and getConnection turns one such reference into an open connection. Both methods test
 * whether the JNDI data source name is set, so a reference is treated as a JNDI name exactly when
 * the list came from that property.
 */
package com.bea.security.providers.authorization.asi.ARME.ootbretrievers;

import com.bea.security.providers.authorization.asi.ARME.evaluator.RetrieverConfiguration;
import com.bea.security.providers.authorization.asi.ARME.ootbretrievers.attribute.RdbmsAttribute;
import com.bea.security.providers.authorization.asi.ARME.ootbretrievers.attribute.RetrieverAttribute;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Map;

import javax.naming.InitialContext;
import javax.sql.DataSource;

/**
 * A database PIP: a JNDI data source ("datasource.jndi.name"), or a JDBC driver with one or more
 * database URLs ("jdbc.driver", "jdbc.url"), the primary first. Each lookup opens a connection.
 */
public class RDBMSAttributeRetriever extends BaseAttributeRetriever {

    public RDBMSAttributeRetriever(Map config) {
        super(config);
    }

    /**
     * The query text, cache flag and ttl pass into the RdbmsAttribute unchanged.
     */
    protected RetrieverAttribute createAttribute(String name, String query, boolean cached, int ttl) {
        return new RdbmsAttribute(name, query, cached, ttl);
    }

    protected String getConnectionRefList() {
        // A set data source JNDI name wins; the JDBC URL property is used only when the name is
        // absent, and null comes back when neither is set.
        String dataSource = getProperty(RetrieverConfiguration.PIP_DB_DS_JNDI_NAME);
        return dataSource != null ? dataSource : getProperty(RetrieverConfiguration.PIP_DB_JDBC_URL);
    }

    public Connection getConnection(String ref) throws Exception {
        String principal = getProperty(RetrieverConfiguration.PIP_SECURITY_PRINCIPAL);
        String credential = getProperty(RetrieverConfiguration.PIP_SECURITY_CREDENTIAL);
        if (getProperty(RetrieverConfiguration.PIP_DB_DS_JNDI_NAME) != null) {
            DataSource dataSource = (DataSource) new InitialContext().lookup(ref);
            // Without a principal the data source's own default credentials apply; with one, the
            // credential is passed along even if it is null.
            return principal == null ? dataSource.getConnection() : dataSource.getConnection(principal, credential);
        }
        String driver = getProperty(RetrieverConfiguration.PIP_DB_JDBC_DRIVER);
        if (driver != null) {
            // Loading the driver class lets it register with DriverManager; with no driver set, an
            // already registered driver must accept the URL.
            Class.forName(driver);
        }
        // A new connection is opened on every call and this class keeps no reference to it, so the
        // caller must close it.
        return DriverManager.getConnection(ref, principal, credential);
    }
}
