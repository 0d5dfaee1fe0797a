/*
 * An empty holder with only a no-argument constructor and no state.
 */
package com.bea.security.management.internal;

/**
 * The attribute-retriever configuration of one realm.
 */
public class AttributeRetrieverConfiguration
{
    public AttributeRetrieverConfiguration()
    {
    }
}
