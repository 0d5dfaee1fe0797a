/*
 * Marks a query attribute as SQL-backed; RDBMSAttributeRetriever creates these, passing name,
 * query, cache flag and ttl through unchanged.
 */
package com.bea.security.providers.authorization.asi.ARME.ootbretrievers.attribute;

/**
 * An attribute found by an SQL query.
 */
public class RdbmsAttribute extends QueryAttribute {

    public RdbmsAttribute(String attributeName, String attributeQuery, boolean cached, int ttl) {
        super(attributeName, attributeQuery, cached, ttl);
    }
}
