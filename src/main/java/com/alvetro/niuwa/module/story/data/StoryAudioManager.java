package com.alvetro.niuwa.module.story.data;

import android.media.MediaPlayer;
import android.os.Handler;

import com.alvetro.niuwa.MyApplication;
import com.alvetro.niuwa.module.story.data.cache.AssetStore;
import com.alvetro.niuwa.module.story.data.internal.Asset;
import com.alvetro.niuwa.module.story.data.internal.Page;
import com.alvetro.niuwa.module.story.data.internal.PlayablePage;
import com.alvetro.niuwa.module.story.data.json.Cover;
import com.alvetro.niuwa.module.story.data.live.LiveDataListener;
import com.alvetro.niuwa.module.story.data.live.LiveDataOperation;
import com.alvetro.niuwa.module.story.data.live.LiveDataParameters;
import com.alvetro.niuwa.module.story.data.live.LoadAssetOperation;
import com.alvetro.niuwa.module.story.helpers.ListenerHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Plays one page's audio at a time through a single MediaPlayer, taken from the first asset source
 * that holds it, and notifies playback listeners.
 */
public class StoryAudioManager {
    public static final String TAG = StoryAudioManager.class.getSimpleName();

    private MediaPlayer mMediaPlayer;
    // The current playing page
    private volatile PlayablePage mPlayingPage;

    private Set<StoryAudioPlaybackListener> mListeners =
            ListenerHelper.newListenerSet(StoryAudioPlaybackListener.class);


    // Audio time accounting
    private volatile long mAudioStartTime;     // System time when playback started, in ms
    private volatile double mAudioLag = -1.0;  // Audio lag in ms
    private final List<AssetStore> mSources;

    private final LiveDataManager mLiveDataManager;


    public StoryAudioManager(MyApplication application) {
        // Sources are searched in this order and the first one containing the asset wins: cache,
        // then store, then preload library.
        mSources = new ArrayList<>();
        mSources.add(application.getAssetCache());
        mSources.add(application.getAssetStore());
        mSources.add(application.getPreloadLibrary());

        mLiveDataManager = application.getLiveDataManager();
    }


    // Common functions
    public boolean isPlaying() {
        return mMediaPlayer != null && mMediaPlayer.isPlaying();
    }

    public PlayablePage getPlayingPage() {
        return mPlayingPage;
    }

    /**
     * Returns the playback position in ms, corrected by the observed lag. Returns -1 when there is
     * no player, the duration is unknown, or the player throws.
     */
    public long getCurrentAudioTime() {
        long currentAudioTime = -1L;

        if (mMediaPlayer != null) {
            long intendedPosition = System.currentTimeMillis() - mAudioStartTime;
            try {
                long position = mMediaPlayer.getCurrentPosition();
                if (mMediaPlayer.getDuration() == -1) {
                    currentAudioTime = -1L;
                } else {
                    // Lag is how far the player's position runs ahead of wall-clock time since
                    // start. Only positive lags are used. The first one is taken as-is, later ones
                    // are averaged in. Example: 100, then 200, gives (19*100+200)/20 = 105.
                    long lag = position - intendedPosition;
                    if (lag > 0) {
                        if (mAudioLag < 0) {
                            mAudioLag = lag;
                        } else {
                            // Weight prior observations nineteen times more than new observations
                            mAudioLag = ((19 * mAudioLag) + lag) / 20.0;
                        }
                    }
                    // Clamped so that a lag larger than the position never yields a negative time.
                    currentAudioTime = Math.max(0, position - (long) mAudioLag);
                }
            } catch (Exception e) {
                currentAudioTime = -1L;
            }
        }
        return currentAudioTime;
    }

    /**
     * Preload audio for the specified page. If the audio is not already available, it is
     * requested through the LiveDataManager, and the listener that is passed will be notified
     * when the audio is ready to play or has failed.
     *
     * @param page Page whose audio we need
     */
    public void preload(@NotNull final PlayablePage page,
                        @Nullable final StoryAudioPreloadListener listener) {
        // If a source already holds the asset, the listener is told true synchronously with no
        // download. Otherwise a LoadAssetOperation is registered. The listener may be null.
        final Asset asset = page.getAudio();

        // If any source already holds the audio, we can just notify and quit
        for (AssetStore source : mSources) {
            if (source.contains(asset)) {
                if (listener != null) {
                    listener.onStoryAudioPreload(page, true);
                }
                return;
            }
        }

        // If we get to this point, we need to download. So we delegate that to the LiveDataManager
        mLiveDataManager.registerForLiveData(
                LoadAssetOperation.class,
                new LiveDataParameters(asset),
                new LiveDataListener<LiveDataOperation, Object>() {
                    @Override
                    public void onLiveDataReady(
                            LiveDataOperation source,
                            Object object) {
                        if (listener != null) {
                            listener.onStoryAudioPreload(page, true);
                        }
                    }

                    @Override
                    public void onLiveDataFailed(
                            LiveDataOperation source,
                            Exception exception) {
                        if (listener != null) {
                            listener.onStoryAudioPreload(page, false);
                        }
                    }
                }
        );
    }

    /**
     * Creates and returns a media player from the source (if it's been preloaded). Returns null if
     * it hasn't been preloaded.
     *
     * @param page PlayablePage to load
     * @return Playable media player, null if it hasn't been preloaded
     */
    @Nullable
    public MediaPlayer getMediaPlayer(PlayablePage page) {
        final Asset asset = page.getAudio();
        for (AssetStore source : mSources) {
            if (source.contains(asset)) {
                return source.getMediaPlayer(asset);
            }
        }
        return null;
    }

    /**
     * Load the specified page audio and then start playing it. If there is an audio playing already
     * it will be immediately stopped and cleared.
     * <p/>
     * The audio must have been preloaded; if it hasn't, nothing is played.
     *
     * @param page              PlayablePage whose audio needs to start playing
     * @param startTimeAfterMs Offset start time, in milliseconds
     */
    public void play(final PlayablePage page, int startTimeAfterMs) {
        // Clear current audio
        stop();

        // Get a media player from the store
        MediaPlayer media = getMediaPlayer(page);
        // Target start time on the monotonic clock, in ms. It is computed before prepareAsync, so
        // preparation time counts against the offset. Example: with a 500 ms offset, a 300 ms
        // prepare waits 200 ms more, and a 700 ms prepare plays at once.
        final long startAt = ((System.nanoTime() / 1000000) + startTimeAfterMs);
        if (media != null) {
            mMediaPlayer = media;
            final MediaPlayer mediaPlayer = media;

            mediaPlayer.prepareAsync();
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // While setPlayCancel(true) is in effect, a prepared player is not started.
                    if (cancelled) {
                        return;
                    }
                    // Another play() may have replaced mMediaPlayer during preparation. In that
                    // case this player is stale and is released here.
                    if (mediaPlayer != mMediaPlayer) {
                        mediaPlayer.release();
                        return;
                    }

                    long millisToWait = (startAt - (System.nanoTime() / 1000000));

                    Runnable playAudio = new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Checked again because a delayed start can span a later play() or
                                // stop().
                                if (mediaPlayer != mMediaPlayer) {
                                    mediaPlayer.release();
                                    return;
                                }
                                mPlayingPage = page;
                                mAudioStartTime = System.currentTimeMillis();
                                mediaPlayer.start();
                                for (StoryAudioPlaybackListener listener : mListeners) {
                                    listener.onStoryAudioPlaybackStarted(page);
                                }
                            } catch (Exception e) {

                            }
                        }
                    };

                    if (millisToWait > 0) {
                        (new Handler()).postDelayed(playAudio, millisToWait);
                    } else {
                        playAudio.run();
                    }

                    // Set up a callback for when the audio finishes playing.
                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer currentPlayer) {
                            // Check whether the current player is still the same before calling
                            // listeners or setting the current player to null (because it could
                            // already be set to a new player).
                            if (mediaPlayer != mMediaPlayer) {
                                // Audio has been stopped and overwritten by another item. But we
                                // still have to release the media player.
                                mediaPlayer.release();
                                return;
                            }
                            // The current player is cleared for every page, and completion is
                            // reported only for a Cover page.
                            mMediaPlayer = null;
                            if (page instanceof Cover) {
                                for (StoryAudioPlaybackListener listener : mListeners) {
                                    listener.onStoryAudioPlaybackComplete(page);
                                }
                            }
                            // The finished player is released in every case.
                            mediaPlayer.release();
                        }
                    });

                }
            });
        }
    }


    /**
     * Pause the currently playing item, if any. An illegal player state is ignored.
     * Listeners are always notified that playback was cancelled.
     */
    public void pause() {
        // Listeners are told of a cancel even when nothing was playing, and mPlayingPage may be
        // null.
        try {
            if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                mMediaPlayer.pause();
            }
        } catch (IllegalStateException e) {

        } finally {
            // Alert observers that playback has stopped
            for (StoryAudioPlaybackListener listener : mListeners) {
                listener.onStoryAudioPlaybackCancelled(mPlayingPage);
            }
        }
    }

    public boolean resume(Page pageToResume) {
        try {
            // The page must be the same instance as the playing one, not merely an equal page, and
            // the player must be paused.
            boolean hasToResume = mMediaPlayer != null && pageToResume == mPlayingPage && !mMediaPlayer.isPlaying();

            if (hasToResume) {
                mMediaPlayer.start();
                for (StoryAudioPlaybackListener listener : mListeners) {
                    listener.onStoryAudioPlaybackStarted(mPlayingPage);
                }
            }
            return hasToResume;
        } catch (IllegalStateException ignored) {
            // The player is in an invalid state
        }
        return false;
    }

    private boolean cancelled;

    /**
     * The flag stays set until cleared. While it is true, every prepared player is left unstarted.
     */
    public void setPlayCancel(boolean cancel) {
        this.cancelled = cancel;
    }

    /**
     * Stop the currently playing item. If there is no item playing, this won't do anything. It also
     * notifies all registered listeners.
     */
    public void stop() {
        if (mMediaPlayer != null) {
            try {
                if (mMediaPlayer.isPlaying()) {
                    mMediaPlayer.stop();
                    for (StoryAudioPlaybackListener listener : mListeners) {
                        listener.onStoryAudioPlaybackCancelled(mPlayingPage);
                    }
                }
            } catch (IllegalStateException e) {

            } finally {
                // Always alert observers that playback has stopped. They may therefore at times
                // receive the same cancel callback twice.
                for (StoryAudioPlaybackListener listener : mListeners) {
                    listener.onStoryAudioPlaybackCancelled(mPlayingPage);
                }
            }

            // Release errors are ignored, and the field is cleared either way so the next play()
            // starts fresh.
            try {
                mMediaPlayer.release();
            } catch (Exception ignored) {
            }
            mMediaPlayer = null;
        }
    }

    public void addListener(StoryAudioPlaybackListener listener) {
        mListeners.add(listener);
    }

    public void removeListener(StoryAudioPlaybackListener listener) {
        mListeners.remove(listener);
    }

    public static interface StoryAudioPreloadListener {
        void onStoryAudioPreload(PlayablePage page, boolean ready);
    }

    public static interface StoryAudioPlaybackListener {
        void onStoryAudioPlaybackStarted(PlayablePage page);

        void onStoryAudioPlaybackComplete(PlayablePage page);

        void onStoryAudioPlaybackCancelled(PlayablePage page);
    }


}
