package com.bea.security.providers.authorization.asi.ARME.ootbretrievers;

import java.lang.reflect.InvocationTargetException;
import java.util.Map;

import javax.naming.NamingException;
import javax.naming.directory.DirContext;

/**
 * An LDAP PIP: its servers, search base and the fail-over state.
 */
public class LDAPAttributeRetriever extends BaseAttributeRetriever {

    // the server last used while the primary is inactive
    private volatile int activeConnectionIndex;

    public LDAPAttributeRetriever(Map config) {
        super(config);
    }

    public String getSearchBase() {
        throw new UnsupportedOperationException("unwritten");
    }

    /**
     * The server URLs, the primary first.
     */
    public String[] getConnectionRefs() {
        throw new UnsupportedOperationException("unwritten");
    }

    public String getConnectionRef(int index) {
        throw new UnsupportedOperationException("unwritten");
    }

    /**
     * True if no failure is recorded or the retry interval has passed since the last one.
     */
    public boolean isPrimaryConnectionActive() {
        throw new UnsupportedOperationException("unwritten");
    }

    /**
     * Records a failure now.
     */
    public void setLatestFailure() {
        throw new UnsupportedOperationException("unwritten");
    }

    public int getActiveConnectionIndex() {
        return activeConnectionIndex;
    }

    public void setActiveConnectionIndex(int index) {
        activeConnectionIndex = index;
    }

    public DirContext getConnection(String serverURL) throws NamingException {
        throw new UnsupportedOperationException("unwritten");
    }

    /**
     * Gives back a connection that completed its query.
     */
    public void returnConnection(DirContext conn) throws InvocationTargetException {
        throw new UnsupportedOperationException("unwritten");
    }

    /**
     * Discards a failed connection.
     */
    public void disconnectConnection(DirContext conn) throws NamingException {
        throw new UnsupportedOperationException("unwritten");
    }
}
