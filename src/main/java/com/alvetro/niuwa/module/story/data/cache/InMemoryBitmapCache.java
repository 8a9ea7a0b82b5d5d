/*
 * Serves Volley's ImageLoader as its memory cache through getBitmap and putBitmap, on top of
 * LruCache. Because sizeOf weighs each entry by its bitmap's byte count, the limit from getMaxSize
 * is a byte budget, and the least recently used bitmaps are evicted once it is passed.
 * getStatistics reports entries, bytes in use and the limit.
 */
package com.alvetro.niuwa.module.story.data.cache;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * Memory cache of decoded thumbnails for Volley's ImageLoader, keyed by its cache key. Sizes are
 * in bytes, with one eighth of the app's memory class as the limit.
 */
public class InMemoryBitmapCache extends LruCache<String, Bitmap>
        implements ImageLoader.ImageCache, CacheStatisticsProvider {

    public InMemoryBitmapCache(Context context) {
        super(getMaxSize(context));
    }

    private static int getMaxSize(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // The memory class is in megabytes: 64 MB gives an 8 MB cache.
        return am.getMemoryClass() * 1024 * 1024 / 8;
    }

    @Override
    protected int sizeOf(String key, Bitmap bitmap) {
        // For example, a 100x100 ARGB_8888 bitmap weighs 40000 bytes. An entry's weight must not
        // change while it is cached, or the running total drifts.
        return bitmap.getByteCount();
    }

    @Override
    public Bitmap getBitmap(String url) {
        return get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        put(url, bitmap);
    }

    @Override
    public CacheStatistics getStatistics() {
        // snapshot copies the map just to count entries. size() and maxSize() are both in bytes
        // here because of sizeOf.
        return new CacheStatistics(snapshot().size(), size(), maxSize());
    }
}
