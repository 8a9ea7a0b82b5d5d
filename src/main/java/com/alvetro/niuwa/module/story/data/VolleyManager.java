/*
 * Holds one process-wide pair of Volley request queues and a thumbnail image loader, all built
 * from a single OkHttp client. initialize must run before any getter. It creates the general
 * queue, a one-thread audio queue with its own disk cache, and the in-memory bitmap cache. The
 * thumbnail loader and the cache size, purge and statistics methods all read that bitmap cache.
 * Until initialize runs, the queue getters return null and the cache methods throw
 * NullPointerException.
 */
package com.alvetro.niuwa.module.story.data;

import android.content.Context;

import com.android.volley.Network;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.alvetro.niuwa.module.story.data.cache.CacheStatistics;
import com.alvetro.niuwa.module.story.data.cache.InMemoryBitmapCache;
import com.alvetro.niuwa.module.story.helpers.OkHttpStack;
import com.squareup.okhttp.OkHttpClient;

import java.io.File;

public class VolleyManager {
    /** On-disk cache directory of the serial audio queue. */
    private static final String AUDIO_CACHE_DIR = "volley-serial";
    /**
     * One network dispatcher thread, so the audio queue sends its requests one at a time.
     */
    private static final int DEFAULT_AUDIO_THREAD_POOL_SIZE = 1;

    private static final String TAG = VolleyManager.class.getSimpleName();
    private static VolleyManager INSTANCE = new VolleyManager();

    private RequestQueue mRequestQueue;
    private RequestQueue mAudioRequestQueue;
    private InMemoryBitmapCache mInMemoryBitmapCache;
    private ImageLoader mThumbnailImageLoader;

    private VolleyManager() {

    }

    public static VolleyManager getInstance() {
        if(INSTANCE == null){
            INSTANCE = new VolleyManager();
        }
        return INSTANCE;
    }

    public void initialize(Context context){
        OkHttpClient okHttpClient = new OkHttpClient();
        // Both queues share this one client, and Volley.newRequestQueue also starts the general
        // queue.
        mRequestQueue = Volley.newRequestQueue(context, new OkHttpStack(okHttpClient));
        mAudioRequestQueue = newSerialRequestQueue(context, okHttpClient);
        mInMemoryBitmapCache = new InMemoryBitmapCache(context);
    }

    public RequestQueue getRequestQueue() {
        return mRequestQueue;
    }

    /** Volley request queue that processes all requests on a serial background thread. */
    public static RequestQueue newSerialRequestQueue(Context context, OkHttpClient client) {
        // A folder of its own under the app cache directory, so audio responses are cached apart
        // from the general queue's cache.
        File cacheDir = new File(context.getCacheDir(), AUDIO_CACHE_DIR);
        Network network = new BasicNetwork(new OkHttpStack(client));

        RequestQueue queue = new RequestQueue(
                new DiskBasedCache(cacheDir), network, DEFAULT_AUDIO_THREAD_POOL_SIZE);

        // Without start, no dispatcher threads run and added requests are never sent.
        queue.start();
        return queue;
    }

    public ImageLoader getThumbnailImageLoader() {
        // Built on first call and reused afterwards; it fetches over the general queue and reads
        // through the bitmap cache created in initialize.
        if (mThumbnailImageLoader == null) {
            mThumbnailImageLoader = new ImageLoader(mRequestQueue, mInMemoryBitmapCache);
        }

        return mThumbnailImageLoader;
    }

    public RequestQueue getAudioRequestQueue() {
        return mAudioRequestQueue;
    }

    public long getInMemoryImageCacheSize() {
        return mInMemoryBitmapCache.size();
    }

    public void purgeInMemoryImageCache() {
        mInMemoryBitmapCache.evictAll();
    }

    public CacheStatistics getInMemoryImageCacheStatistics() {
        return mInMemoryBitmapCache.getStatistics();
    }

}
