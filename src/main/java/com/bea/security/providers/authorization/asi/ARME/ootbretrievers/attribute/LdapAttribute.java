/*
 * Marks a query attribute as LDAP-backed, with the search filter kept as given alongside its cache
 * settings.
 */
package com.bea.security.providers.authorization.asi.ARME.ootbretrievers.attribute;

/**
 * An attribute found by an LDAP search filter.
 */
public class LdapAttribute extends QueryAttribute {

    public LdapAttribute(String attributeName, String attributeQuery, boolean cached, int ttl) {
        super(attributeName, attributeQuery, cached, ttl);
    }
}
