/*
 * Loads a story asset through the application's LiveDataManager by registering a listener on a
 * LoadAssetOperation keyed by that asset. One overload reports to a StoryPreloader and calls
 * onArtworkPreload on both success and failure, so preloading moves on even when an asset fails;
 * the other takes the caller's own listener. Registration reuses an existing operation with equal
 * parameters, so repeated requests for one asset share one load.
 */
package com.alvetro.niuwa.module.story.data;

import com.alvetro.niuwa.MyApplication;
import com.alvetro.niuwa.module.story.data.cache.AssetStore;
import com.alvetro.niuwa.module.story.data.cache.DeferredAsset;
import com.alvetro.niuwa.module.story.data.internal.Asset;
import com.alvetro.niuwa.module.story.data.live.LiveDataListener;
import com.alvetro.niuwa.module.story.data.live.LiveDataOperation;
import com.alvetro.niuwa.module.story.data.live.LiveDataParameters;
import com.alvetro.niuwa.module.story.data.live.LoadAssetOperation;

@Deprecated
public class ArtworkManager {

    private final MyApplication mApplication;
    private final AssetStore mCache;

    public ArtworkManager(MyApplication application, AssetStore cache) {
        this.mApplication = application;
        this.mCache = cache;
    }

    /**
     * The preloader gets the same call for a loaded asset and for a failed one, so it cannot tell
     * the two apart.
     */
    public void get(final Asset asset, final StoryPreloader storyPreloader) {
        mApplication.getLiveDataManager().registerForLiveData(
                LoadAssetOperation.class,
                new LiveDataParameters(asset),
                new LiveDataListener<LoadAssetOperation, DeferredAsset>() {
                    @Override
                    public void onLiveDataFailed(LoadAssetOperation operation, Exception cause) {
                        onAssetFailed(operation, cause);
                    }

                    @Override
                    public void onLiveDataReady(LoadAssetOperation operation, DeferredAsset data) {
                        onAssetReady(operation, data);
                    }

                    public void onAssetReady(LoadAssetOperation op, DeferredAsset deferredAsset) {
                        storyPreloader.onArtworkPreload();
                    }

                    public void onAssetFailed(LoadAssetOperation op, Exception error) {
                        storyPreloader.onArtworkPreload();
                    }
                }
        );
    }

    /**
     * The listener stays registered until it is passed to LiveDataManager.unregisterForLiveData.
     */
    public void get(final Asset asset,
                    LiveDataListener<LoadAssetOperation, DeferredAsset> liveDataListener) {
        mApplication.getLiveDataManager().registerForLiveData(
                LoadAssetOperation.class,
                new LiveDataParameters(asset),
                liveDataListener
        );
    }
}
