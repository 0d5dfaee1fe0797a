// Stand-in for the host security framework's PerfExtData (outside code that cannot be had here).
package com.bea.security.spi.perf;

/**
 * Performance totals of one named item (an attribute or a function): the number of requests and
 * their summed latency.
 */
public class PerfExtData
{
    private String name;
    private long totalReq;
    private long totalLatency;

    public PerfExtData(String name, long totalReq, long totalLatency)
    {
        this.name = name;
        this.totalReq = totalReq;
        this.totalLatency = totalLatency;
    }

    public String getName()
    {
        return name;
    }

    public long getTotalReq()
    {
        return totalReq;
    }

    public long getTotalLatency()
    {
        return totalLatency;
    }

    /**
     * Adds the given totals to this entry's own.
     */
    public void update(long totalReq, long totalLatency)
    {
        this.totalReq += totalReq;
        this.totalLatency += totalLatency;
    }
}
