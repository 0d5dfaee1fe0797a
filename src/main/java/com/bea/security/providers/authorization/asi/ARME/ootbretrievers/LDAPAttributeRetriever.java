/*
 * An LDAP PIP. createAttribute builds LdapAttribute objects that keep their query, the server list
 * comes from ldap.url, and getConnection opens a fresh JNDI context to one server URL, which
 * returnConnection or disconnectConnection later closes.
 */
package com.bea.security.providers.authorization.asi.ARME.ootbretrievers;

import com.bea.security.providers.authorization.asi.ARME.evaluator.RetrieverConfiguration;
import com.bea.security.providers.authorization.asi.ARME.ootbretrievers.attribute.LdapAttribute;
import com.bea.security.providers.authorization.asi.ARME.ootbretrievers.attribute.RetrieverAttribute;

import java.lang.reflect.InvocationTargetException;
import java.util.Hashtable;
import java.util.Map;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;

/**
 * An LDAP PIP: its servers ("ldap.url"), search base and bind credentials. Each lookup opens a
 * JNDI directory context.
 */
public class LDAPAttributeRetriever extends BaseAttributeRetriever {

    public LDAPAttributeRetriever(Map config) {
        super(config);
    }

    protected RetrieverAttribute createAttribute(String name, String query, boolean cached, int ttl) {
        return new LdapAttribute(name, query, cached, ttl);
    }

    protected String getConnectionRefList() {
        // A white-space-separated list of LDAP URLs, primary first, which getConnectionRefs
        // splits.
        return getProperty(RetrieverConfiguration.PIP_LDAP_URL);
    }

    public String getSearchBase() {
        return getProperty(RetrieverConfiguration.PIP_LDAP_SEARCH_BASE);
    }

    /**
     * Binds with "security.principal" / "security.credential", anonymously without a principal.
     */
    public DirContext getConnection(String serverURL) throws NamingException {
        Hashtable<String, Object> env = new Hashtable<String, Object>();
        // The JDK's built-in LDAP provider.
        env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
        env.put(Context.PROVIDER_URL, serverURL);
        // Bounds each connect attempt to 5000 ms.
        env.put("com.sun.jndi.ldap.connect.timeout", "5000");
        String principal = getProperty(RetrieverConfiguration.PIP_SECURITY_PRINCIPAL);
        // Without a principal no authentication properties are set, so the bind is anonymous.
        if (principal != null) {
            env.put(Context.SECURITY_AUTHENTICATION, "simple");
            env.put(Context.SECURITY_PRINCIPAL, principal);
            env.put(Context.SECURITY_CREDENTIALS, String.valueOf(getProperty(RetrieverConfiguration.PIP_SECURITY_CREDENTIAL)));
        }
        // The context connects here, and any NamingException reaches the caller.
        return new InitialDirContext(env);
    }

    /**
     * Gives back a connection that completed its query: it is closed.
     */
    public void returnConnection(DirContext conn) throws InvocationTargetException {
        try {
            conn.close();
        } catch (NamingException e) {
            // A close failure is wrapped in InvocationTargetException, the only checked exception
            // this method declares.
            throw new InvocationTargetException(e);
        }
    }

    /**
     * Discards a failed connection.
     */
    public void disconnectConnection(DirContext conn) throws NamingException {
        // Unlike in returnConnection, a close failure here surfaces as the NamingException itself.
        conn.close();
    }
}
