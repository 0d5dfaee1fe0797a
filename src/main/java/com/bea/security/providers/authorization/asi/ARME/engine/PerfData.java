/*
 * Accumulates samples for one name. The constructor counts the first ArmePerformanceStats and
 * update adds each later one, keeping a count and a latency sum from which the mean is
 * totalLatency / totalRequests.
 */
package com.bea.security.providers.authorization.asi.ARME.engine;

/**
 * Performance figures aggregated per name: request count and summed latency (microseconds).
 */
public class PerfData {

    private String name;

    private long totalRequests;

    private long totalLatency;

    /**
     * The first sample: one request with the sample's latency.
     */
    public PerfData(ArmePerformanceStats stat) {
        this.name = stat.getName();
        this.totalRequests = 1;
        // Example: samples of 100 and 300 give totalRequests 2 and totalLatency 400, a mean of
        // 200.
        this.totalLatency = stat.getLatency();
    }

    /**
     * Adds one request and the sample's latency.
     */
    public void update(ArmePerformanceStats stat) {
        // The sample's name is not checked, so the caller must pass only samples of this name.
        totalRequests++;
        totalLatency += stat.getLatency();
    }

    public String getName() {
        return name;
    }

    public long getTotalRequests() {
        return totalRequests;
    }

    public long getTotalLatency() {
        return totalLatency;
    }
}
