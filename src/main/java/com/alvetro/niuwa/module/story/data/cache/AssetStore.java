package com.alvetro.niuwa.module.story.data.cache;

import android.graphics.Bitmap;
import android.media.MediaPlayer;

import com.alvetro.niuwa.module.story.data.internal.Asset;

import java.io.IOException;

import org.jetbrains.annotations.Nullable;

/**
 * Storage for asset data keyed by Asset. Readers return null when the asset is missing or cannot
 * be read. Callers such as DeferredAsset check contains first.
 */
public interface AssetStore {
    /**
     * Remove a cached asset.
     *
     * @param asset the asset to remove from the cache.
     */
    void remove(Asset asset);

    /**
     * Cache an asset's bytes.
     *
     * @param asset the asset to cache.
     * @param bytes the byte array of the asset.
     */
    void putBytes(Asset asset, byte[] bytes);

    /**
     * Cache an asset's bitmap.
     *
     * @param asset the asset to cache.
     * @param bitmap the bitmap of the asset.
     */
    void putBitmap(Asset asset, Bitmap bitmap);

    /**
     * Check if an asset is currently cached.
     *
     * @param asset the asset to query.
     * @return true if the asset is in the cache, false otherwise.
     */
    boolean contains(Asset asset);

    /**
     * Retrieve bytes from the cache for an asset.
     *
     * @param asset the asset to retrieve bytes for.
     * @return the bytes of the asset.
     */
    @Nullable
    byte[] getBytes(Asset asset);

    /**
     * Retrieve a bitmap from the cache for an asset.
     *
     * @param asset the asset to retrieve a bitmap for.
     * @param dimensions indicates the dimensions of the bitmap the caller is decoding.
     * This would be `1` for a full size image. `2` for a half sized image, etc.
     * @return the bitmap of the asset.
     */
    Bitmap getBitmap(Asset asset, int dimensions);

    /**
     * Retrieve a media player for an asset.
     *
     * @param asset the asset to retrieve a media player for.
     * @return the media player for the asset.
     */
    @Nullable
    MediaPlayer getMediaPlayer(Asset asset);

    /**
     * Get a statistics object describing the current state of
     * the cache.
     * @return CacheStatistics object
     */
    CacheStatistics getStatistics();

    /**
     * Remove all assets from the cache.
     *
     * @throws IOException if there was an error accessing the cache.
     */
    void purge() throws IOException;
}
