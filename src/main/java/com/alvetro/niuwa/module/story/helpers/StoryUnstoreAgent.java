/*
 * Reverses an offline save: each of the story's assets found in the store is moved into the cache,
 * and then the story's JSON file is deleted. Assets missing from the store are skipped, and the
 * file is deleted even if no asset was moved.
 */
package com.alvetro.niuwa.module.story.helpers;

import com.alvetro.niuwa.module.story.data.OfflineManager;
import com.alvetro.niuwa.module.story.data.cache.AssetStore;
import com.alvetro.niuwa.module.story.data.internal.Asset;
import com.alvetro.niuwa.module.story.data.json.Story;

public class StoryUnstoreAgent {

    private final OfflineManager mOfflineManager;
    private final AssetStore mStore;
    private final AssetStore mCache;
    private final Story mStory;

    public StoryUnstoreAgent(Story story, AssetStore store, AssetStore cache,
                             OfflineManager offlineManager) {
        mStory = story;
        mStore = store;
        mCache = cache;
        mOfflineManager = offlineManager;
    }

    public void unstore() {
        // move all assets of the story from the store to the cache.
        for (Asset asset : mStory.getAllAssets()) {
            if (mStore.contains(asset)) {
                // The bytes are read before removal so that they are still in hand for the cache
                // write.
                byte[] cacheableBytes = mStore.getBytes(asset);
                mStore.remove(asset);
                mCache.putBytes(asset, cacheableBytes);
            }
        }
        // remove the JSON file
        mOfflineManager.getFile(mStory).delete();
    }
}
