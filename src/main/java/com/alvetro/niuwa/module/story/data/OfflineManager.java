/*
 * Tracks which stories are stored for offline reading and keeps an in-memory set of their
 * StoryResponse data. getStories loads the set lazily from two places: JSON files in the internal
 * stories directory, whose modification time becomes the last-read time, and JSON scripts bundled
 * under preload_library/scripts. makeAvailableOffline hands a story to StoryStoreAgent and adds it
 * to the set, and makeUnavailableOffline hands it to StoryUnstoreAgent and removes it. touchStory
 * keeps the file time, the set entry and the story's own last-read time in step.
 */
package com.alvetro.niuwa.module.story.data;

import android.content.Context;
import android.content.res.AssetManager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.alvetro.niuwa.MyApplication;
import com.alvetro.niuwa.logic.network.NetworkStub;
import com.alvetro.niuwa.module.story.data.cache.AssetStore;
import com.alvetro.niuwa.module.story.data.internal.Asset;
import com.alvetro.niuwa.module.story.data.json.Story;
import com.alvetro.niuwa.module.story.data.json.StoryResponse;
import com.alvetro.niuwa.module.story.helpers.FileHelper;
import com.alvetro.niuwa.module.story.helpers.StoryStoreAgent;
import com.alvetro.niuwa.module.story.helpers.StoryUnstoreAgent;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.joda.time.DateTime;

public class OfflineManager implements Response.ErrorListener,
                                       Response.Listener<NetworkStub> {

    private final MyApplication mApplication;

    private final AssetStore mStore;
    private final AssetStore mCache;
    private final LiveDataManager mLiveDataManager;

    public OfflineManager(MyApplication application) {
        mApplication = application;
        mStore = application.getAssetStore();
        mCache = application.getAssetCache();
        mLiveDataManager = application.getLiveDataManager();
        // Created up front so listFiles and the per-story files from getFile have a directory to
        // use.
        getStoriesDirectory().mkdirs();
    }

    private static final String PRELOAD_LIBRARY_PATH = "preload_library";

    private static final String PRELOAD_LIBRARY_SCRIPTS_PATH = "preload_library/scripts";

    @Nullable
    private Set<StoryResponse> mStories;

    /**
     * A HashSet keeps the first of two equal elements, so a story found in both places keeps its
     * downloaded copy and that copy's last-read time.
     */
    private Set<StoryResponse> loadStories() {
        Set<StoryResponse> stories = loadStoriesFromStoriesDirectory();
        stories.addAll(loadStoriesFromAssetsDirectory());
        return stories;
    }

    private Set<StoryResponse> loadStoriesFromStoriesDirectory() {
        Set<StoryResponse> stories = new HashSet<>();
        // listFiles returns null when the directory is missing or cannot be read, which yields an
        // empty set.
        File[] files = getStoriesDirectory().listFiles();
        if (files != null) {
            for (File file : files) {
                StoryResponse story = loadStoryFromString(FileHelper.readString(file));
                // The file's modification time stands for when the story was last read; touchStory
                // moves it forward.
                story.data.setLastReadTime(file.lastModified());
                stories.add(story);
            }
        }
        return stories;
    }

    private Set<StoryResponse> loadStoriesFromAssetsDirectory() {
        Set<StoryResponse> stories = new HashSet<>();
        try {
            AssetManager assetManager = mApplication.getAssets();
            String[] libraryPaths = assetManager.list(PRELOAD_LIBRARY_SCRIPTS_PATH);
            for (String path : libraryPaths) {
                // Other asset entries are skipped, and bundled stories get no last-read time here.
                if (path.endsWith(".json")) {
                    path = PRELOAD_LIBRARY_SCRIPTS_PATH + "/" + path;
                    StoryResponse story = loadStoryFromString(FileHelper.readString(assetManager.open(path)));
                    stories.add(story);
                }
            }
        } catch (IOException e) {
           // keep the stories loaded so far
        }
        return stories;
    }

    private StoryResponse loadStoryFromString(String storyJson) {
        StoryResponse story = (new Gson()).fromJson(storyJson, StoryResponse.class);
        // The raw JSON is kept on the story data alongside the parsed fields.
        story.data.setSource(storyJson);
        return story;
    }

    /**
     * Stops at the first asset missing from mStore; a story with no assets counts as offline as
     * soon as its file exists.
     */
    public boolean isAvailableOffline(Story story) {
        for (Asset asset : story.getAllAssets()) {
            if (!mStore.contains(asset)) {
                return false;
            }
        }

        return getFile(story).exists();
    }

    public void makeAvailableOffline(StoryResponse storyResponse,
                                     Context context,
                                     @Nullable Runnable failureCallback) {
        try {
            getAuthToken();
        } catch (AuthenticationManager.NotAuthenticatedException e) {
        }
        new StoryStoreAgent(storyResponse, mStore, mLiveDataManager, this, failureCallback).store();
        // Gives the new entry a last-read time, as the entries loaded from files get from their
        // modification time.
        storyResponse.data.setLastReadTime(new DateTime().getMillis());
        // Going through getStories loads the set first, so mStories is not null when the story is
        // added.
        getStories().add(storyResponse);
    }

    private void doRequest(Request<NetworkStub> request) {
        mApplication.getVolleyManager().getRequestQueue().add(request);
    }

    private String getAuthToken() {
        return mApplication.getAuthenticationManager().getAuthToken();
    }

    public void makeUnavailableOffline(Story story,
                                       Context context) {

        if (mApplication.getAuthenticationManager().isAuthenticated()) {
        }
        new StoryUnstoreAgent(story, mStore, mCache, this).unstore();
        // If no stored story has this id, getStory returns null and removing null from the HashSet
        // changes nothing.
        getStories().remove(getStory(story.get_id()));
    }

    @NotNull
    public File getStoriesDirectory() {
        return new File(mApplication.getFilesDir(), "stories");
    }

    public File getFile(Story story) {
        // One file per story, named by the story id.
        return new File(getStoriesDirectory(), story.get_id());
    }

    @Override
    public void onErrorResponse(VolleyError error) {
    }

    @Override
    public void onResponse(NetworkStub response) {
    }

    @NotNull
    public Set<StoryResponse> getStories() {
        if (mStories == null) {
            mStories = loadStories();
        }
        return mStories;
    }

    /**
     * Before the set is loaded this counts raw entries instead of parsing: every file in the
     * stories directory plus every entry in the scripts folder, .json or not. With 3 downloaded
     * files and 5 bundled .json scripts, one of them the same story as a download, it gives 8,
     * while getStories().size() would give 7.
     */
    public int getStoryCount() {
        int count;

        if (mStories == null) {
            String[] scriptList = getStoriesDirectory().list();
            int offlineStoryCount = scriptList == null ? 0 : scriptList.length;

            int preloadStoryCount = 0;
            // A failed asset listing counts as zero bundled stories.
            try {
                AssetManager assetManager = mApplication.getAssets();
                String[] preloadScriptList = assetManager.list(PRELOAD_LIBRARY_SCRIPTS_PATH);
                preloadStoryCount = preloadScriptList.length;
            } catch (IOException e) {}

            count = offlineStoryCount + preloadStoryCount;
        } else {
            count = mStories.size();
        }

        return count;
    }

    public StoryResponse getStory(String storyId) {
        // Linear search by id that returns null when no story matches.
        for (StoryResponse story : getStories()) {
            if (story.data.get_id().equals(storyId)) {
                return story;
            }
        }
        return null;
    }

    public boolean isEnoughFreeSpace(Context context) {
        final File internalDirectory = context.getFilesDir();
        // 100 * 1024 * 1024 is 104,857,600 bytes; exactly that much free space returns false, as
        // does a null files directory.
        if (internalDirectory != null && internalDirectory.getUsableSpace() > 100 * 1024 * 1024) {
            return true;
        }
        return false;
    }

    public void touchStory(Story book) {
        final long lastModified = new DateTime().getMillis();
        final File file = getFile(book);
        if (file.exists()) {
            // The new time is written to the file so the next load from disk reads it back as the
            // last-read time.
            file.setLastModified(lastModified);
        }
        final Set<StoryResponse> stories = getStories();
        // Every set entry equal to book gets the same time, and book itself is updated even when
        // it is not in the set.
        if (stories.contains(book)) {
            for (StoryResponse story : stories) {
                if (story.equals(book)) {
                    story.data.setLastReadTime(lastModified);
                }
            }
        }
        book.setLastReadTime(lastModified);
    }

    public void fixStories() {
        final int[] brokenStoryCount = {0};

        if (brokenStoryCount[0] == 0) {
            SessionManager.getStore(mApplication).edit()
                    .putBoolean("MQ", true)
                    .apply();
        }
    }
}
