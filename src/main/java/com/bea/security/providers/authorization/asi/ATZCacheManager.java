/*
 * Each call fetches the shared map with all-null arguments, unlike the providers, which pass their
 * bean after SubjectCredentialsMap.initialize. Statistics, a full flush or a per-user flush then
 * go straight to that map.
 */
package com.bea.security.providers.authorization.asi;

/**
 * Facade over the shared SubjectCredentialsMap for the cache control requests.
 */
public class ATZCacheManager {

    public ATZCacheManager() {
    }

    public CacheStatistics getStatistics() {
        return SubjectCredentialsMap.getSubjectCredentialsMap(null, null, null).getStatistics();
    }

    public void flushAll() {
        SubjectCredentialsMap.getSubjectCredentialsMap(null, null, null).clear();
    }

    /**
     * The name has the form "//user/<dir>/<name>/".
     */
    public void flushUserCache(String longUserName) {
        // The name must already be in long form; UserUtils.makeLongUserName builds it from a short
        // name.
        SubjectCredentialsMap.getSubjectCredentialsMap(null, null, null).removeUserCredentials(longUserName);
    }
}
