/*
 * Resolves an asset to a DeferredAsset backed by three local stores, downloading it only when none
 * of them holds it. begin fetches the stores from the application. When the asset is missing
 * everywhere, it queues an AssetRequest on the audio queue, writes the returned bytes into the
 * cache, and then reports the result; otherwise it reports at once. Expiry depends on local
 * presence rather than time.
 */
package com.alvetro.niuwa.module.story.data.live;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.alvetro.niuwa.module.story.api.AssetRequest;
import com.alvetro.niuwa.module.story.data.cache.AssetStore;
import com.alvetro.niuwa.module.story.data.cache.DeferredAsset;
import com.alvetro.niuwa.module.story.data.internal.Asset;

public class LoadAssetOperation extends LiveDataOperation<DeferredAsset> {
    private AssetStore mCache;
    private AssetStore mStore;
    private AssetStore mLibrary;

    public Asset getAsset() {
        return (Asset)getParams().getFirst();
    }

    public String getUrl() {return getAsset().getUrl();}

    @Override
    protected void begin() {
        mCache = getApplication().getAssetCache();
        mStore = getApplication().getAssetStore();
        mLibrary = getApplication().getPreloadLibrary();
        final Asset asset = getAsset();

        if (!mStore.contains(asset) && !mCache.contains(asset) && !mLibrary.contains(asset)) {
            getApplication().getVolleyManager().getAudioRequestQueue().add(new AssetRequest(asset,
                    new Response.Listener<byte[]>() {
                        @Override
                        public void onResponse(byte[] bytes) {
                            cacheResponse(bytes);
                        }

                        public void cacheResponse(byte[] bytes) {
                            mCache.putBytes(asset, bytes);
                            // The bytes are written first so the asset is already in mCache when
                            // listeners receive the DeferredAsset.
                            onResult(new DeferredAsset(asset, mStore, mCache, mLibrary));
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            onError(error);
                        }
                    }));
        } else {
            onResult(new DeferredAsset(asset, mStore, mCache, mLibrary));
        }
    }

    @Override
    protected boolean isExpired() {
        // A loaded asset counts as expired once it is absent from all three stores, so the next
        // addListener downloads it again.
        return !mCache.contains(getAsset()) && !mStore.contains(getAsset()) && !mLibrary.contains(getAsset());
    }
}
