package com.bea.retrievers.attributeretrievers;

/**
 * A document that configures attribute retrievers.
 */
public interface AttributeRetrieversDocument
{
    /**
     * The attribute-retrievers element of the document.
     */
    public interface AttributeRetrievers
    {
    }
}
