/*
 * Plain data holder; ATZCacheManager returns one built by the shared map. Every value starts at 0,
 * and each setter overwrites without a check.
 */
package com.bea.security.providers.authorization.asi;

/**
 * Figures of the authorization cache: hits, queries, entries and the last flush time.
 */
public class CacheStatistics {

    private long cacheHits;

    /**
     * Queries and hits are separate counters, so a ratio such as 30 hits out of 120 queries (0.25)
     * must guard against 0 queries.
     */
    private long cacheQueries;

    private long cacheEntries;

    private long lastFlushTimeStamp;

    public CacheStatistics() {
    }

    public long getCacheHits() {
        return cacheHits;
    }

    public void setCacheHits(long cacheHits) {
        this.cacheHits = cacheHits;
    }

    public long getCacheQueries() {
        return cacheQueries;
    }

    public void setCacheQueries(long cacheQueries) {
        this.cacheQueries = cacheQueries;
    }

    public long getCacheEntries() {
        return cacheEntries;
    }

    public void setCacheEntries(long cacheEntries) {
        this.cacheEntries = cacheEntries;
    }

    public long getLastFlushTimeStamp() {
        return lastFlushTimeStamp;
    }

    public void setLastFlushTimeStamp(long lastFlushTimeStamp) {
        this.lastFlushTimeStamp = lastFlushTimeStamp;
    }
}
