package com.alvetro.niuwa.module.story.data.cache;

/**
 * Provides statistics about a cache and its current contents.
 */
public class CacheStatistics {
    /**
     * Immutable snapshot taken at construction; later changes to the cache do not show up here.
     * maxSize is whatever the provider computes. ReaderDiskStore derives it from free space, so it
     * can be smaller than size.
     */
    private final int mObjectCount;
    private final long mSize;
    private final long mMaxSize;

    /**
     * Construct a CacheStatistics object.
     *
     * @param objectCount the number of objects in the cache.
     * @param size the size of the cache, current, in bytes.
     * @param maxSize the maximum allowable size of the cache, in bytes.
     */
    public CacheStatistics(int objectCount, long size, long maxSize) {
        mObjectCount = objectCount;
        mSize = size;
        mMaxSize = maxSize;
    }

    /**
     * Get the object count.
     *
     * @return the number of objects in the cache.
     */
    public int getObjectCount() {
        return mObjectCount;
    }

    /**
     * Get the size of the cache, in bytes.
     *
     * @return the size of the cache, in bytes.
     */
    public long getSize() {
        return mSize;
    }

    /**
     * Get the max size of the cache, in bytes.
     *
     * @return the max size of the cache, in bytes.
     */
    public long getMaxSize() {
        return mMaxSize;
    }
}
