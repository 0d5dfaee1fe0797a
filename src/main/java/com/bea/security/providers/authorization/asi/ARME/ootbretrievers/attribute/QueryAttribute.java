/*
 * Adds the query text to a retriever attribute. The text is stored as given and only read back; no
 * %name% substitution happens in this class.
 */
package com.bea.security.providers.authorization.asi.ARME.ootbretrievers.attribute;

/**
 * An attribute found by a query, which may reference other attributes as %name%.
 */
public abstract class QueryAttribute extends RetrieverAttribute {

    private String attributeQuery;

    public QueryAttribute(String attributeName, String attributeQuery, boolean cached, int ttl) {
        super(attributeName, cached, ttl);
        this.attributeQuery = attributeQuery;
    }

    public String getAttributeQuery() {
        return attributeQuery;
    }
}
