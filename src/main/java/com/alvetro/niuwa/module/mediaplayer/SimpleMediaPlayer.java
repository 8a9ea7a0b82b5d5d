/*
 * Wraps one MediaPlayer that plays from an http or https URL or from a local file path, ties
 * playback to audio focus, and reports events to optional callbacks. Callers first call
 * setMediaPlayerListener, since that is what attaches this object to the player. start or
 * startAndPauseWhilePrepared then reset the player, set the source and prepare asynchronously.
 * onPrepared starts playback, applies a pending seek held in mPausePos and, when asked, pauses
 * shortly after. Focus is requested when preparing or resuming and given up on pause, stop,
 * completion and error, while focus changes reported by AudioFocusHelper pause or resume playback.
 */
package com.alvetro.niuwa.module.mediaplayer;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.SurfaceHolder;

import com.alvetro.niuwa.AppContext;
import com.alvetro.niuwa.common.util.CrashReporter;
import com.alvetro.niuwa.common.util.IoUtils;
import com.alvetro.niuwa.module.audio.AudioFocusHelper;
import com.alvetro.niuwa.module.audio.MusicFocusable;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;

public class SimpleMediaPlayer implements
        MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener,
        MediaPlayer.OnPreparedListener,
        MediaPlayer.OnVideoSizeChangedListener,
        MusicFocusable {

    private static final String TAG = SimpleMediaPlayer.class.getSimpleName();
    /**
     * True from onPrepared until the next prepareAndStart or stop; onCompletion ignores events
     * while it is false.
     */
    private boolean prepared = false;
    /**
     * Position in milliseconds to seek to once prepared; values of zero or below mean no seek, and
     * the value is reset to 0 after use.
     */
    private int mPausePos = 0;
    private MediaPlayer mMediaPlayer;
    private Handler mHandler;
    /**
     * Set by startAndPauseWhilePrepared so onPrepared plays briefly and then pauses; start clears
     * it.
     */
    private boolean shouldPauseAfterPrepared = false;

    public OnPreparedListener preparedListener;
    public OnCompleteListener completeListener;
    public OnErrorListener errorListener;
    private OnVideoSizeChangedListener vsChangedListener;
    // Audio focus
    // We have no focus and can't duck
    private static final int NoFocusNoDuck = 0;
    // We have no focus but can play at a lowered volume ("ducking")
    private static final int NoFocusCanDuck = 1;
    // We have full audio focus
    private static final int Focused = 2;
    /**
     * Starts with no focus and becomes Focused only when the helper grants a request or reports a
     * gain.
     */
    private int mAudioFocus = NoFocusNoDuck;
    private AudioFocusHelper mAudioFocusHelper = null;

    /**
     * new Handler() binds to the calling thread's Looper, so the player must be built on a thread
     * that has one, such as the main thread. This instance is also registered with the shared
     * AudioFocusHelper for focus callbacks.
     */
    public SimpleMediaPlayer() {
        mHandler = new Handler();
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setWakeMode(AppContext.getContext(),
                PowerManager.PARTIAL_WAKE_LOCK);
        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mAudioFocusHelper = AudioFocusHelper.getInstance();
        mAudioFocusHelper.initialize(AppContext.getContext());
        mAudioFocusHelper.setFocusableListener(this);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        // Playback always starts first; the pending seek and the optional pause follow.
        mp.start();
        if (shouldPauseAfterPrepared) {
            if (mHandler != null) {
                // Example: startAndPauseWhilePrepared(url, 5000) plays for about 80 ms, then
                // pauses and seeks to 5000 ms, leaving the player ready but paused.
                mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            SimpleMediaPlayer.this.pause();
                            seekToPause();
                        }
                }, 80);
            }
            // Cleared at once so the next preparation plays normally unless a caller sets it
            // again.
            shouldPauseAfterPrepared = false;
        } else {
            seekToPause();
        }
        if (preparedListener != null)
            preparedListener.onPrepared();
    }

    private void seekToPause() {
        // Example: start(url) stores -1, so nothing happens; start(url, 3000) seeks once to 3000
        // and then sets the value to 0.
        if(mPausePos > 0) {
            seekTo(mPausePos);
            mPausePos = 0;
        }
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        if (vsChangedListener != null) {
            vsChangedListener.onVideoSizeChange(width, height);
        }
    }

    /**
     * 首先play一下，然后立即暂停
     */
    public void startThenPause() {
        // Any exception, such as calling this before the player is prepared, is ignored.
        try {
            mMediaPlayer.start();
            mMediaPlayer.pause();
        }catch (Exception e){

        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Completion before onPrepared has run, such as after an error during preparation, gives
        // up no focus and does not notify completeListener.
        if (prepared) {
            giveUpAudioFocus();
            if (completeListener != null)
                completeListener.onComplete();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        giveUpAudioFocus();
        if (errorListener != null)
            errorListener.onError(what);
        // Returning false lets MediaPlayer also call onCompletion, which then notifies
        // completeListener only if preparation had finished.
        return false;
    }

    @Override
    public void onGainedAudioFocus() {
        mAudioFocus = Focused;
        configAndStartMediaPlayer();
    }

    void configAndStartMediaPlayer() {
        // Both loss states pause, so ducking is not used; only full focus resumes playback.
        if (mAudioFocus == NoFocusNoDuck || mAudioFocus == NoFocusCanDuck) {

            // Without full audio focus, we pause the media
            if (isPlaying()) {
                pause();
            }
        } else if (mAudioFocus == Focused) {
            // With full audio focus, we resume it.
            if (mAudioFocus == Focused) {
                resume();
            }
        }
    }

    /**
     * Both ducking and non-ducking loss pause playback.
     */
    @Override
    public void onLostAudioFocus(boolean canDuck) {
        mAudioFocus = canDuck ? NoFocusCanDuck : NoFocusNoDuck;

        // start/restart/pause media player with new focus settings
        configAndStartMediaPlayer();
    }

    // 释放音频焦点
    void giveUpAudioFocus() {
        // Focus is marked lost only when it was held and the helper confirms the release; if
        // abandonFocus fails, the state stays Focused.
        if (mAudioFocus == Focused && mAudioFocusHelper != null
                && mAudioFocusHelper.abandonFocus())
            mAudioFocus = NoFocusNoDuck;
    }

    void tryToGetAudioFocus() {
        // Asks for focus only when it is not already held; a refused request leaves mAudioFocus
        // unchanged and playback goes ahead anyway.
        if (mAudioFocus != Focused && mAudioFocusHelper != null
                && mAudioFocusHelper.requestFocus())
            mAudioFocus = Focused;
    }

    public void setMediaPlayerListener(OnPreparedListener preparedListener, OnCompleteListener completeListener, OnErrorListener errorListener) {
        setMediaPlayerListener(preparedListener,completeListener,errorListener,null);
    }

    /**
     * The MediaPlayer's own listeners are set only here, so without this call onPrepared never
     * runs and prepareAsync never starts playback.
     */
    public void setMediaPlayerListener(OnPreparedListener preparedListener, OnCompleteListener completeListener, OnErrorListener errorListener,OnVideoSizeChangedListener vsChangedListener) {
        this.preparedListener = preparedListener;
        this.completeListener = completeListener;
        this.errorListener = errorListener;
        this.vsChangedListener = vsChangedListener;
        mMediaPlayer.setOnCompletionListener(this);
        mMediaPlayer.setOnPreparedListener(this);
        mMediaPlayer.setOnErrorListener(this);
        mMediaPlayer.setOnVideoSizeChangedListener(this);
    }

    public void start(String url) {//从零开始
        // -1 means no seek after preparation.
        start(url, -1);
    }

    public void start(String url, int seekPos) {//从seekPos开始
        shouldPauseAfterPrepared = false;
        mPausePos = seekPos;
        prepareAndStart(url);
    }

    private void prepareAndStart(String url) {
        FileInputStream fis = null;
        try {
            if (mMediaPlayer == null)
                return;

            // Focus is requested before the URL check, so an empty URL still takes focus and then
            // returns with the player reset.
            tryToGetAudioFocus();
            // reset puts the player back in its idle state so setDataSource is allowed, and the
            // old preparation no longer counts.
            mMediaPlayer.reset();
            prepared = false;
            if (TextUtils.isEmpty(url))
                return;

            // The scheme check ignores case; anything without http or https is treated as a file
            // path and opened through its file descriptor.
            if (url != null
                    && (url.toLowerCase().startsWith("http://") || url
                    .toLowerCase().startsWith("https://")))
                mMediaPlayer.setDataSource(url);
            else if (null != url) {
                File file = new File(url);
                fis = new FileInputStream(file);
                FileDescriptor fd = fis.getFD();
                if (null != fd) {
                    mMediaPlayer.setDataSource(fd);
                }
            }
            mMediaPlayer.prepareAsync();
        } catch (IllegalArgumentException e) {
        } catch (IllegalStateException e) {
        } catch (IOException e) {
            // Only an IOException, such as a missing file, reaches onError, with -1 for both
            // codes; argument and state errors are dropped.
            onError(mMediaPlayer, -1, -1);
        } finally {
            // The stream is closed once prepareAsync has been issued or setup has failed.
            IoUtils.closeQuietly(fis);
        }
    }

    /**
     * Unlike the two-argument form, this leaves mPausePos as it was, so a seek position stored
     * earlier still applies.
     */
    public void startAndPauseWhilePrepared(String url) {
        shouldPauseAfterPrepared = true;
        prepareAndStart(url);
    }

    public void startAndPauseWhilePrepared(String url, int seekPos) {
        shouldPauseAfterPrepared = true;
        mPausePos = seekPos;
        prepareAndStart(url);
    }

    public void setDataSource(String url) {
        try {
            // Only http or https URLs are set; any other value is ignored, and the caller still
            // has to call prepareAsync.
            if (url != null
                    && (url.toLowerCase().startsWith("http://") || url
                            .toLowerCase().startsWith("https://")))
                mMediaPlayer.setDataSource(url);
        } catch (Exception e) {
        }
    }

    public void stop() {
        try {
            mMediaPlayer.stop();
            // stop followed by reset returns the player to idle, ready for a new data source.
            mMediaPlayer.reset();
            prepared = false;
            giveUpAudioFocus();
        } catch (Exception e) {
            CrashReporter.logException(e);
        }
    }

    public void prepareAsync() {
        try {
            mMediaPlayer.prepareAsync();
        } catch (Exception e) {
            CrashReporter.logException(e);
        }
    }

    public void pause() {
        try {
            mMediaPlayer.pause();
            giveUpAudioFocus();
        } catch (Exception e) {
            CrashReporter.logException(e);
        }
    }
    
    public void resume() {
        try {
            tryToGetAudioFocus();
            // Focus is requested first, but playback starts even if the request is refused.
            mMediaPlayer.start();
        } catch (Exception e) {
            CrashReporter.logException(e);
        }
    }

    /**
     * Starts playback without requesting audio focus, unlike resume.
     */
    public void playRightNow() {
        try {
            mMediaPlayer.start();
        } catch (IllegalStateException e){}
    }

    public boolean isPlaying() {
        try {
            // Returns false when the player throws, for example after it has been released.
            return mMediaPlayer.isPlaying();
        } catch (Exception e) {
            CrashReporter.logException(e);
        }
        return false;
    }

    public void onDestroy() {
        giveUpAudioFocus();
        // Clears the shared helper's listener so focus changes no longer reach this instance
        // before the player is released.
        AudioFocusHelper.getInstance().setFocusableListener(null);
        if (mMediaPlayer != null) {
            mMediaPlayer.setOnCompletionListener(null);
            mMediaPlayer.setOnPreparedListener(null);
            mMediaPlayer.setOnErrorListener(null);
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    public void setDisplay(SurfaceHolder sh) {
        if (mMediaPlayer != null)
            mMediaPlayer.setDisplay(sh);
    }

    public void seekTo(int pos) {
        if (mMediaPlayer != null)
            try {
                mMediaPlayer.seekTo(pos);
            } catch (Exception e) {
                CrashReporter.logException(e);
            }
    }

    public int getCurrentPos() {
        if (mMediaPlayer != null) {
            try {
                // Returns 0 once the player is released or when the query throws.
                return mMediaPlayer.getCurrentPosition();
            } catch (Exception e) {
                CrashReporter.logException(e);
            }
        }
        return 0;
    }

    public int getDuration() {
        if (mMediaPlayer != null) {
            try {
                return mMediaPlayer.getDuration();
            } catch (Exception e) {
                CrashReporter.logException(e);
            }
        }
        return 0;
    }

    public void setLooping(boolean value) {
        if (mMediaPlayer != null)
            mMediaPlayer.setLooping(value);
    }

    public void releaseRes() {
        // Releases the player without giving up focus or unregistering from the helper; onDestroy
        // does both of those as well.
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    /**
     * Callbacks carry no MediaPlayer argument; onError passes the player's "what" code, or -1 for
     * an IOException during setup.
     */
    public interface OnPreparedListener {
        public void onPrepared();
    }

    public interface OnCompleteListener {
        public void onComplete();
    }

    public interface OnErrorListener {
        public void onError(int errorCode);
    }

    public interface OnVideoSizeChangedListener{
        public void onVideoSizeChange(int width, int height);
    }
}
