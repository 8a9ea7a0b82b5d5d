/*
 * Saves one story for offline use. store writes the story's JSON source to its offline file, then
 * asks the live-data manager to load every asset, with this agent as listener, and each loaded
 * asset's bytes go into the asset store. update rewrites only the JSON of a story that is already
 * saved. On the first asset failure the save is undone, by dropping the story from the offline
 * list and deleting its file, and the optional failure callback runs; asset bytes already stored
 * are left in place.
 */
package com.alvetro.niuwa.module.story.helpers;

import com.alvetro.niuwa.module.story.data.LiveDataManager;
import com.alvetro.niuwa.module.story.data.OfflineManager;
import com.alvetro.niuwa.module.story.data.cache.AssetStore;
import com.alvetro.niuwa.module.story.data.cache.DeferredAsset;
import com.alvetro.niuwa.module.story.data.internal.Asset;
import com.alvetro.niuwa.module.story.data.json.Story;
import com.alvetro.niuwa.module.story.data.json.StoryResponse;
import com.alvetro.niuwa.module.story.data.live.LiveDataListener;
import com.alvetro.niuwa.module.story.data.live.LiveDataParameters;
import com.alvetro.niuwa.module.story.data.live.LoadAssetOperation;

import java.io.File;

import org.jetbrains.annotations.Nullable;

public class StoryStoreAgent implements LiveDataListener<LoadAssetOperation, DeferredAsset> {

    private final Story mStory;
    private final LiveDataManager mLiveDataManager;
    private final AssetStore mStore;
    private final OfflineManager mOfflineManager;
    @Nullable private final Runnable mFailureCallback;

    /**
     * Set by the first failure so that rollback and callback happen at most once per agent,
     * however many assets fail.
     */
    private boolean mFailed = false;

    public StoryStoreAgent(StoryResponse storyResponse, AssetStore store, LiveDataManager liveDataManager,
                           OfflineManager offlineManager, @Nullable Runnable failure) {
        mStory = storyResponse.data;
        mStore = store;
        mLiveDataManager = liveDataManager;
        mOfflineManager = offlineManager;
        mFailureCallback = failure;
    }

    public void store() {
        // The file is written before any asset load is requested, so it exists to be deleted if a
        // load fails.
        FileHelper.writeString(mOfflineManager.getFile(mStory), mStory.getSource());
        for (Asset asset : mStory.getAllAssets()) {
            // One request per asset, each reporting back to this agent through onLiveDataReady or
            // onLiveDataFailed.
            mLiveDataManager.registerForLiveData(LoadAssetOperation.class,
                    new LiveDataParameters(asset),
                    this);
        }
    }

    public void update() {
        // rewrite only the JSON of an already stored story, keeping its modification time.
        final File file = mOfflineManager.getFile(mStory);
        // A story that was never stored is skipped, so update never creates the file.
        if (file.exists()) {
            final long modifiedTime = file.lastModified();
            FileHelper.writeString(file, mStory.getSource());
            // Writing moves the timestamp forward, so it is set back to the value read before the
            // write.
            file.setLastModified(modifiedTime);
        }
    }

    @Override
    public void onLiveDataReady(LoadAssetOperation operation, DeferredAsset result) {
        // Bytes are stored under the asset carried by the operation, so each result lands under
        // the asset that was requested.
        mStore.putBytes(operation.getAsset(), result.getBytes());
    }

    @Override
    public void onLiveDataFailed(LoadAssetOperation operation, Exception error) {
        if (!mFailed) {
            mFailed = true;

            // failed to store!
            // remove from the offline stories and delete the stored file.
            mOfflineManager.getStories().remove(mOfflineManager.getStory(mStory.get_id()));
            mOfflineManager.getFile(mStory).delete();

            if (mFailureCallback != null) {
                mFailureCallback.run();
            }
        }
    }
}
