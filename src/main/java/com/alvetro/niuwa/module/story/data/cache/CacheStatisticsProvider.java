package com.alvetro.niuwa.module.story.data.cache;

/**
 * A common interface for cache objects to provide statistics about the cache.
 */
public interface CacheStatisticsProvider {
    /**
     * Get a statistics object describing the current state of
     * the cache.
     * @return CacheStatistics object
     */
    CacheStatistics getStatistics();
}
