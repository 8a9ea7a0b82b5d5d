package com.alvetro.niuwa.module.story.data;

import com.alvetro.niuwa.MyApplication;
import com.alvetro.niuwa.module.story.data.internal.PlayablePage;
import com.alvetro.niuwa.module.story.data.internal.SpreadStoryPage;
import com.alvetro.niuwa.module.story.data.json.Story;
import com.alvetro.niuwa.module.story.data.json.StoryPage;
import com.alvetro.niuwa.module.story.data.json.StoryResponse;

import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Tracks artwork and audio preloading for one story and reports progress counts to the listener.
 */
public class StoryPreloader implements StoryAudioManager.StoryAudioPreloadListener {

    private final ArtworkManager mArtworkManager;
    private final StoryAudioManager mStoryAudioManager;
    private final Story mStory;
    private final Set<PlayablePage> mAudioPreloadingPages;
    private final Set<PlayablePage> mAudioPreloadedPages;
    private final Set<PlayablePage> mAudioFailedPages;
    private boolean mAllAudioPreloaded;

    // Preloaded artwork and audio count
    private int mArtworkPreloadedCount;
    private int mArtworkTotalCount;
    private int mAudioTotalCount;


    private StoryPreloaderListener mListener;

    public StoryPreloader(MyApplication application, @NotNull StoryResponse story,
                          StoryPreloaderListener listener) {
        mAudioPreloadedPages = new HashSet<>();
        mAudioPreloadingPages = new HashSet<>();
        mAudioFailedPages = new HashSet<>();

        mStory = story.data;
        mListener = listener;

        mArtworkManager = application.getArtworkManager();

        mStoryAudioManager = application.getStoryAudioManager();

        mAllAudioPreloaded = false;

        // One artwork for the cover plus one per page, with spread layouts adding a left artwork
        // per page. Example: 10 pages gives 11, or 21 with spreads. This matches the requests made
        // in preloadArtwork.
        mArtworkTotalCount = mStory.getStoryPageCount() + 1;
        if (mStory.isSpreadLayout()) {
            // Include the static left page artwork as well
            mArtworkTotalCount += mStory.getStoryPageCount();
        }

        if (mStory.getCover().hasAudio()) {
            // Counts only pages with audio, matching preloadAudio, which skips pages without it.
            mAudioTotalCount++;
        }
        for (StoryPage page : mStory.getStoryPages()) {
            if (page.hasAudio()) {
                mAudioTotalCount++;
            }
        }

        // If the story has no audio at all, count preloading as done
        if (mAudioTotalCount == 0) {
            // This is the only place the flag becomes true. When it is set, preloadAllAudio
            // returns at once.
            mAllAudioPreloaded = true;
        }
    }

    public void preloadArtwork() {
        // Preload all artwork
        mArtworkManager.get(mStory.getCoverArtwork(), this);
        for (StoryPage page : mStory.getStoryPages()) {
            if (mStory.isSpreadLayout()) {
                // Spread-layout stories must hold SpreadStoryPage instances, or this cast throws
                // ClassCastException.
                mArtworkManager.get(((SpreadStoryPage) page).getLeftArtwork(), this);
            }
            mArtworkManager.get(page.getArtwork(), this);
        }
    }

    public void preloadAllAudio() {
        if (mAllAudioPreloaded) {
            return;
        }

        // Preload all audio
        preloadAudio(mStory.getCover());
        for (StoryPage page : mStory.getStoryPages()) {
            preloadAudio(page);
        }

        // If there is no audio at all, then AllAudioPreloaded is already true. It's done in the
        // constructor.
    }

    /**
     * Preloads audio for the specified page, unless it has no audio or is already preloaded or
     * preloading.
     *
     * @param page Page whose audio should be preloaded
     */
    public void preloadAudio(PlayablePage page) {
        if (!page.hasAudio()) {
            // Page has no audio, so nothing to do
            return;
        }

        if (mAudioPreloadedPages.contains(page)) {
            // Page is already preloaded.
            return;
        } else if (mAudioPreloadingPages.contains(page)) {
            // Page audio is already preloading.
            return;
        } else {
            // The page is marked as preloading before the call, because preload can call back
            // synchronously and remove it from the set.
            if (mAudioPreloadingPages.add(page)) {
                mStoryAudioManager.preload(page, this);
            }
        }
    }

    @Deprecated
    public boolean isAllAudioPreloaded() {
        return mAllAudioPreloaded;
    }

    public boolean isPageAudioReady(PlayablePage page) {
        return mAudioPreloadedPages.contains(page);
    }

    public boolean isPageAudioFailed(PlayablePage page) {
        return mAudioFailedPages.contains(page);
    }

    /**
     * Each callback adds one and always reports success.
     */
    public void onArtworkPreload() {
        mArtworkPreloadedCount++;
        mListener.onPreloadArtwork(mArtworkPreloadedCount,mArtworkTotalCount,true);
    }

    @Override
    public void onStoryAudioPreload(PlayablePage page, boolean ready) {
        // A page leaves the preloading set either way. A failed page can be requested again, since
        // preloadAudio checks only the preloaded and preloading sets.
        mAudioPreloadingPages.remove(page);
        if (ready) {
            mAudioPreloadedPages.add(page);
        } else {
            mAudioFailedPages.add(page);
        }
        // current counts successes only, so after any failure it never reaches total.
        mListener.onPreloadAudio(page,mAudioPreloadedPages.size(),mAudioTotalCount,ready);
    }


    public interface StoryPreloaderListener {
        void onPreloadArtwork(int current, int total,boolean isSuccess);
        void onPreloadAudio(PlayablePage page, int current, int total, boolean isSuccess);
    }


}
