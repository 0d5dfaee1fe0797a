// Stand-in for the host security framework's PerfExtDataRetriever (outside code that cannot be had here).
package com.bea.security.spi.perf;

/**
 * Handed to the auditor with each performance audit event, so that it can pull the extended
 * performance data of the provider.
 */
public interface PerfExtDataRetriever
{
    /**
     * Gathers the current data; the getters then return it.
     */
    void retrieveExtData();

    PerfExtData[] getAttrExtData();

    PerfExtData[] getFuncExtData();

    long getCacheHits();
}
