// Stand-in for the host security framework's AuditAtzPerfEventImpl (outside code that cannot be had here).
package com.bea.security.service;

import com.bea.security.spi.perf.PerfExtDataRetriever;

import weblogic.security.spi.AuditEvent;

/**
 * An audit event carrying the time one access decision took and whether access was granted. An
 * auditor that uses the event marks it consumed and may pull extended data through the
 * retriever.
 */
public class AuditAtzPerfEventImpl implements AuditEvent
{
    private long elapsedMillis;
    private boolean granted;
    private PerfExtDataRetriever extDataRetriever;
    private boolean consumed;

    public AuditAtzPerfEventImpl(long elapsedMillis, boolean granted)
    {
        this.elapsedMillis = elapsedMillis;
        this.granted = granted;
    }

    public long getElapsedMillis()
    {
        return elapsedMillis;
    }

    public boolean isGranted()
    {
        return granted;
    }

    public void setExtDataRetriever(PerfExtDataRetriever extDataRetriever)
    {
        this.extDataRetriever = extDataRetriever;
    }

    /**
     * The retriever an auditor pulls the extended performance data through.
     */
    public PerfExtDataRetriever getExtDataRetriever()
    {
        return extDataRetriever;
    }

    public boolean isConsumed()
    {
        return consumed;
    }

    public void setConsumed(boolean consumed)
    {
        this.consumed = consumed;
    }
}
