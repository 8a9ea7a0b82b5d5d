/*
 * Adds only clear(), which empties the cache through LruCache.evictAll, calling entryRemoved for
 * each entry.
 */
package com.alvetro.niuwa.logic.image;

import android.util.LruCache;

/**
 * A size-bounded memory cache that drops the least recently used entry once it holds maxSize
 * entries.
 */
public class MemoryCache<K, V> extends LruCache<K, V> {

    public MemoryCache(int maxSize) {
        super(maxSize);
    }

    public void clear() {
        evictAll();
    }
}
