/*
 * Plays one audio source at a time in a bound Android service, using either ExoPlayer or the
 * platform MediaPlayer as AndroidVersion.useExoPlayer() decides at each call. A client binds, gets
 * the service through LocalBinder, sets the source with setAudioPlayDataSource, calls start, then
 * controls playback with playRightNow, pause, seek and stop. An integer state field tracks the
 * MediaPlayer lifecycle and decides which calls reach the player. Outcomes go back to clients as
 * broadcasts with action ACTION_NAME and an int "type" extra: 0 for error, 1 for completion, 2 for
 * prepared. Binding creates the player and registers the media button receiver; unbinding undoes
 * both.
 */
package com.alvetro.niuwa.module.audio;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.google.android.exoplayer.ExoPlaybackException;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.MediaCodecAudioTrackRenderer;
import com.google.android.exoplayer.MediaCodecSelector;
import com.google.android.exoplayer.extractor.ExtractorSampleSource;
import com.google.android.exoplayer.upstream.Allocator;
import com.google.android.exoplayer.upstream.DataSource;
import com.google.android.exoplayer.upstream.DefaultAllocator;
import com.google.android.exoplayer.upstream.DefaultUriDataSource;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.AppContext;
import com.alvetro.niuwa.common.util.AndroidVersion;
import com.alvetro.niuwa.common.util.CrashReporter;
import com.alvetro.niuwa.common.util.SystemUtils;
import com.alvetro.niuwa.common.util.IoUtils;
import com.alvetro.niuwa.module.audio.activity.AudioActivity;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.WeakReference;

import junit.framework.Assert;

/**
 * Listener callbacks from both player back ends arrive on this one instance, so every callback
 * reads and updates the same mCurState, retryCount and prepared fields.
 */
public class MediaPlayerService extends Service implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, ExoPlayer.Listener {

    public static final String ACTION_NAME = MediaPlayerService.class.getName();
    /**
     * These constants are computed when the class is initialized, so AppContext.getContext() must
     * already return a context at that point.
     */
    public static final String ACTION_PAUSE = AppContext.getContext().getPackageName() + ".action.PAUSE";
    public static final String ACTION_PLAY_PAUSE = AppContext.getContext().getPackageName() + ".action.PLAY_PAUSE";
    public static final String ACTION_PREVIOUS = AppContext.getContext().getPackageName() + ".action.PREVIOUS";
    public static final String ACTION_NEXT = AppContext.getContext().getPackageName() + ".action.NEXT";
    private static final String TAG = MediaPlayerService.class.getSimpleName();

    // ExoPlayer
    private static final int BUFFER_SEGMENT_SIZE = 64 * 1024;
    /**
     * Each segment is 64 KiB, so the ExtractorSampleSource buffer is 65536 * 256 = 16,777,216
     * bytes in total.
     */
    private static final int BUFFER_SEGMENT_COUNT = 256;

    /**
     * exoPlayerPrepare sets BUILDING and tests for BUILT before stopping the player; createPlayer,
     * releaseExoPlayer and onPlayerError set IDLE.
     */
    private static final int RENDERER_BUILDING_STATE_IDLE = 1;
    private static final int RENDERER_BUILDING_STATE_BUILDING = 2;
    private static final int RENDERER_BUILDING_STATE_BUILT = 3;

    /**
     * Sent by DefaultUriDataSource with ExoPlayer requests; only the Android release part varies
     * per device.
     */
    public static String getUserAgent() {
        return "(Linux;Android " + Build.VERSION.RELEASE
            + ") " + "ExoPlayerLib/1.5.6";
    }

    /**
     * One fixed id is shared by showNotification and every cancel call, so each notify replaces
     * the previous notification rather than adding another.
     */
    private static final int NOTIFICATION_REF = 1;
    // 最大重试次数
    private static final int RETRY_MAX_TIME = 3;
    /**
     * These are plain ids compared only by equality; the names follow the MediaPlayer lifecycle,
     * and the lifecycle order is enforced by the state checks in each control method.
     */
    private static final int STATE_IDLE = 1;
    private static final int STATE_INITIALIZED = 2;
    public static final int STATE_PREPARED = 3;
    private static final int STATE_PREPARING = 4;
    public static final int STATE_STARTED = 5;
    private static final int STATE_PAUSED = 6;
    private static final int STATE_STOPPED = 7;
    private static final int STATE_PLAYBACK_COMPLETED = 8;
    private static final int STATE_ERROR = 9;

    /**
     * Passed to ExoPlayer.Factory.newInstance as the renderer count; buildRenders prepares a
     * single audio renderer.
     */
    public static final int RENDERER_COUNT = 4;
    protected ExoPlayer mExoPlayer;
    private int rendererBuildingState;

    protected MediaPlayer mMediaPlayer;
    /**
     * Set by pause and reset, cleared by stop and on completion; isStop reads it to tell a paused
     * player from a stopped one.
     */
    private boolean mIsPausing;
    /**
     * Every start, every automatic retry and every error broadcast uses this path or URL.
     */
    private String source;
    /**
     * Counts automatic restarts made by onError; it returns to 0 once a prepare succeeds or once
     * retries are given up.
     */
    private int retryCount;
    private int mCurState; // 当前状态
    private WeakReference<IBinder> mBinderRef;
    /**
     * Completion handlers call stopSelf only while this is false, so a bound client keeps the
     * service alive.
     */
    private boolean mIsBinded;
    private ComponentName mComponentName;
    private AudioManager mAudioManager;
    private String mTitle;
    private String mArtist;
    private Notification notification;
    public final float DUCK_VOLUME = 0.1f;

    /**
     * Only stores the values: playback does not begin until start is called. The notification is
     * refreshed only when both title and artist are non-empty; otherwise any earlier notification
     * stays. The hash code is kept for getCurHashCode so callers can tell which item is loaded.
     */
    public void setAudioPlayDataSource(String path, String title, String artist, int hashCode) {
        source = path;
        mTitle = title;
        mArtist = artist;
        if (!TextUtils.isEmpty(mTitle) && !TextUtils.isEmpty(mArtist)) {
            showNotification(mTitle, mArtist);
        }
        mCurHashCode = hashCode;
    }


    /**
     * Builds an ongoing notification that cannot be swiped away. Tapping it opens AudioActivity
     * with SINGLE_TOP and CLEAR_TOP, which reuses an existing instance on top of the stack rather
     * than stacking a new one. It is posted through NotificationManager, not startForeground.
     */
    private void showNotification(String title, String artist) {
        NotificationCompat.Builder mNotifyBuilder = new NotificationCompat.Builder(this);
        Intent notificationIntent = new Intent(this, AudioActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
        mNotifyBuilder.setSmallIcon(R.drawable.ic_launcher).setTicker(title).
                setWhen(System.currentTimeMillis()).setContentTitle(title).setContentText(artist)
                .setOngoing(true).setAutoCancel(false).setContentIntent(pendingIntent);
        Notification notification = mNotifyBuilder.build();
        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        nm.notify(NOTIFICATION_REF, notification);
    }

    /**
     * Creates a fresh LocalBinder if the weak referent has been collected. mBinderRef must already
     * be set, which onBind does first; the assert throws if the result is still null.
     */
    IBinder getBinder() {
        if (mBinderRef.get() == null) {
            mBinderRef = new WeakReference<IBinder>(new LocalBinder(this));
        }
        Assert.assertNotNull(mBinderRef.get());
        return mBinderRef.get();
    }


    /**
     * Stays -1 until setAudioPlayDataSource is called.
     */
    private int mCurHashCode = -1;

    public int getCurHashCode() {
        return mCurHashCode;
    }

    /**
     * The binder reference is set before anything else so that getBinder at the end finds it. A
     * new player is created for every bind, which pairs with onUnbind releasing it.
     */
    @Override
    public IBinder onBind(Intent arg0) {
        mIsBinded = true;
        mBinderRef = new WeakReference<IBinder>(new LocalBinder(this));
        createPlayer();

        // Kept in a field so that onRebind and onUnbind register and unregister exactly the same
        // receiver.
        mComponentName = new ComponentName(this.getPackageName(), MediaButtonReceiver.class.getName());
        mAudioManager = (AudioManager) AppContext.getContext().getSystemService(Context.AUDIO_SERVICE);
        mAudioManager.registerMediaButtonEventReceiver(mComponentName);

        // 移除系统通知栏
        try {
            // Failures from the notification manager are swallowed so binding still completes.
            NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            nm.cancel(NOTIFICATION_REF);
        } catch (Exception ignored) {
        }

        if (!TextUtils.isEmpty(mTitle) && !TextUtils.isEmpty(mArtist)) {
            showNotification(mTitle, mArtist);
        }
        return getBinder();
    }

    /**
     * ExoPlayer 1.x takes the renderer count, the minimum buffer before playback (1000 ms) and the
     * minimum buffer after a rebuffer (5000 ms). On the MediaPlayer path, the partial wake lock
     * keeps the CPU running while audio plays with the screen off. The listeners route prepare,
     * completion and error events back to this service.
     */
    private void createPlayer() {
        if (AndroidVersion.useExoPlayer()) {
            mExoPlayer = ExoPlayer.Factory.newInstance(RENDERER_COUNT,
                    1000, 5000);
            mExoPlayer.addListener(this);
            rendererBuildingState = RENDERER_BUILDING_STATE_IDLE;
        } else {
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mMediaPlayer.setOnCompletionListener(this);
            mMediaPlayer.setOnPreparedListener(this);
            mMediaPlayer.setOnErrorListener(this);
        }
    }

    @Override
    public void onRebind(Intent intent) {
        mIsBinded = true;
        // The player was released in onUnbind, so a new one is created here.
        createPlayer();
        // Reuses mComponentName and mAudioManager from onBind, so this relies on onBind having run
        // once before.
        mAudioManager.registerMediaButtonEventReceiver(mComponentName);
        // 移除系统通知栏
        try {
            NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            nm.cancel(NOTIFICATION_REF);
        } catch (Exception ignored) {
        }
        if (!TextUtils.isEmpty(mTitle) && !TextUtils.isEmpty(mArtist)) {
            showNotification(mTitle, mArtist);
        }
        super.onRebind(intent);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        mIsBinded = false;
        try {
            NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            nm.cancel(NOTIFICATION_REF);
        } catch (Exception ignored) {
        }

        if (mAudioManager != null && mComponentName != null) {
            mAudioManager.unregisterMediaButtonEventReceiver(mComponentName);
        }

        if (AndroidVersion.useExoPlayer()) {
            releaseExoPlayer();
        } else {
            mMediaPlayer.setOnCompletionListener(null);
            mMediaPlayer.setOnPreparedListener(null);
            mMediaPlayer.setOnErrorListener(null);
            // stop itself acts only in states where MediaPlayer.stop is legal, so this guard just
            // skips the call when nothing is playing or paused.
            if (!isStop()) {
                stop();
            }
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        return true;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        logCurState("onCreate >>> ");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    public String getTitle() {
        return mTitle;
    }

    /**
     * Does nothing unless the state is prepared, started, paused or completed.
     */
    public void resume() {
        playRightNow();
    }

    private boolean looping = false;

    /**
     * MediaPlayer loops on its own; for ExoPlayer the flag is read on STATE_ENDED in
     * onPlayerStateChanged to seek to 0 and play again. On the MediaPlayer path this needs
     * mMediaPlayer to exist, which holds only while bound.
     */
    public void setLooping(boolean looping) {
        this.looping = looping;
        if (!AndroidVersion.useExoPlayer()) {
            mMediaPlayer.setLooping(looping);
        }
    }

    /**
     * On the MediaPlayer path isPlayRightNow is dropped and false is passed; onPrepared only
     * broadcasts type 2, so the client must then call playRightNow or resume. On the ExoPlayer
     * path the flag feeds setPlayWhenReady.
     */
    public void start(boolean isPlayRightNow) {
        if (AndroidVersion.useExoPlayer()) {
            exoPlayerPrepare(isPlayRightNow);
        } else {
            start(mMediaPlayer, source, false);
        }
    }

    public void stop() {
        logCurState("stop >>> ");
        // These are the states from which MediaPlayer.stop is valid; in any other state the call
        // does nothing. Clearing mIsPausing makes isStop report true afterwards.
        if (mCurState == STATE_PREPARED || mCurState == STATE_STARTED || mCurState == STATE_STOPPED
                || mCurState == STATE_PAUSED || mCurState == STATE_PLAYBACK_COMPLETED) {
            if (AndroidVersion.useExoPlayer()) {
                mExoPlayer.stop();
            } else {
                mMediaPlayer.stop();
            }
            setCurState(STATE_STOPPED);
            mIsPausing = false;
        }
        logCurState("stop >>> ");
    }

    public void pause() {
        logCurState("pause >>> ");
        // PREPARED is not in the list, so pausing before the first playRightNow has no effect.
        if (mCurState == STATE_STARTED || mCurState == STATE_PAUSED || mCurState == STATE_PLAYBACK_COMPLETED) {
            mIsPausing = true;
            if (AndroidVersion.useExoPlayer()) {
                mExoPlayer.setPlayWhenReady(false);
            } else {
                mMediaPlayer.pause();
            }
            setCurState(STATE_PAUSED);
        }
        logCurState("pause >>> ");
    }

    /**
     * Clearing prepared means that, on the MediaPlayer path, a following onCompletion restarts
     * loading instead of reporting the end. The state becomes IDLE, which setDataSource requires.
     */
    public void reset() {
        mIsPausing = true;
        if (AndroidVersion.useExoPlayer()) {
            mExoPlayer.stop();
            setCurState(STATE_IDLE);
        } else {
            reset(mMediaPlayer);
        }
        prepared = false;
    }

    private void reset(MediaPlayer mp) {
        logCurState("reset >>> ");
        mp.reset();
        setCurState(MediaPlayerService.STATE_IDLE);
        logCurState("reset >>> ");
    }

    public boolean isPausing() {
        return mIsPausing;
    }

    /**
     * For ExoPlayer this reports the playWhenReady flag, which is also true while the player is
     * buffering.
     */
    public boolean isPlaying() {
        if (mCurState == STATE_PREPARING || mCurState == STATE_ERROR) {
            return false;
        }
        if (AndroidVersion.useExoPlayer()) {
            return mExoPlayer != null && mExoPlayer.getPlayWhenReady();
        } else {
            return mMediaPlayer != null && mMediaPlayer.isPlaying();
        }
    }

    /**
     * True when the player is neither playing nor marked as paused.
     */
    public boolean isStop() {
        return !(isPlaying() || isPausing());
    }

    // == 播放进度相关
    public int getDuration() {
        // These are states with no media loaded, so 0 is returned instead of querying the player.
        // The ExoPlayer duration is a long in milliseconds, narrowed to int.
        if (mCurState == MediaPlayerService.STATE_IDLE ||
                mCurState == MediaPlayerService.STATE_PREPARING ||
                mCurState == MediaPlayerService.STATE_ERROR ||
                mCurState == MediaPlayerService.STATE_INITIALIZED) {
            return 0;
        }
        if (AndroidVersion.useExoPlayer()) {
            return (int) mExoPlayer.getDuration();
        } else {
            return mMediaPlayer.getDuration();
        }
    }

    public int getPosition() {
        if (mCurState == MediaPlayerService.STATE_ERROR || mCurState == STATE_PREPARING) {
            return 0;
        }
        if (AndroidVersion.useExoPlayer()) {
            return (int) mExoPlayer.getCurrentPosition();
        } else {
            return mMediaPlayer.getCurrentPosition();
        }
    }

    /**
     * For ExoPlayer the target is clamped to the range 0 to duration when the duration is known:
     * with a duration of 60000, a request of 90000 seeks to 60000 and -500 seeks to 0. An unknown
     * duration (-1) seeks to 0. The requested value, not the clamped one, is returned, and
     * exceptions are logged rather than rethrown.
     */
    public long seek(long whereto) {
        try {
            logCurState("seek >>> ");
            if (AndroidVersion.useExoPlayer()) {
                long position;
                if (mExoPlayer.getDuration() != -1) {
                    position = Math.min(Math.max(0, whereto), getDuration());
                } else {
                    position = 0;
                }
                mExoPlayer.seekTo(position);
            } else {
                mMediaPlayer.seekTo((int) whereto);
            }
        } catch (Exception e) {
            CrashReporter.logException(e);
        }
        return whereto;
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        try {
            NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            nm.cancel(NOTIFICATION_REF);
        } catch (Exception ignored) {
        }
        // START_NOT_STICKY keeps the system from recreating the service after killing it.
        return START_NOT_STICKY;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // When prepared is false, completion is taken as a failed load, and start is called again
        // with play-now set. Otherwise a type 1 broadcast reports the end of playback.
        logCurState("onCompletion >>> prepared = " + prepared + " ");
        setCurState(STATE_PLAYBACK_COMPLETED);
        logCurState("onCompletion >>> ");
        // 如果prepared 则触发播放完成事件
        if (!prepared) {
            start(mp, source, true);
        } else {
            Intent intent = new Intent(ACTION_NAME);
            intent.putExtra("type", 1);
            getApplicationContext().sendBroadcast(intent);
            mIsPausing = false;
            if (!mIsBinded) {
                stopSelf();
            }
        }
    }

    /**
     * Resets the retry counter and broadcasts type 2; playback itself waits for playRightNow.
     */
    @Override
    public void onPrepared(MediaPlayer player) {
        retryCount = 0;
        logCurState("onPrepared >>> ");
        setCurState(MediaPlayerService.STATE_PREPARED);
        logCurState("onPrepared >>> ");
        prepared = true;
        Intent intent = new Intent(ACTION_NAME);
        intent.putExtra("type", 2);
        getApplicationContext().sendBroadcast(intent);
    }

    public void playRightNow() {
        logCurState("playRightNow >>> ");
        // These are the states from which MediaPlayer.start is valid; in any other state the
        // request is ignored.
        if (mCurState == STATE_PREPARED || mCurState == STATE_STARTED || mCurState == STATE_PAUSED || mCurState == STATE_PLAYBACK_COMPLETED) {
            if (AndroidVersion.useExoPlayer()) {
                mExoPlayer.setPlayWhenReady(true);
            } else {
                mMediaPlayer.start();
            }
            setCurState(STATE_STARTED);
        }
        logCurState("playRightNow >>> ");
    }

    public void setCurState(int state) {
        this.mCurState = state;
    }

    private void setDataSource(MediaPlayer player, String url) throws IOException {
        logCurState("setDataSource >>> ");
        if (mCurState == STATE_IDLE) {
            FileInputStream fis = null;
            try {
                if (url != null) {
                    if (url.toLowerCase().startsWith("http://") || url.toLowerCase().startsWith("https://")) {
                        player.setDataSource(AppContext.getContext(), Uri.parse(url), SystemUtils.createHeaders());
                    } else if ("INVALID_LOCAL".equals(url)) {
                        onError(player, -1, -1);
                        return;
                    } else {
                        File file = new File(url);
                        fis = new FileInputStream(file);
                        FileDescriptor fd = fis.getFD();
                        if (fd != null) {
                            player.setDataSource(fd);
                        } else {
                            player.setDataSource(url);
                        }
                    }
                } else {
                    player.setDataSource(url);
                }
            } catch (NullPointerException e) {
                CrashReporter.logException(e);
                onError(player, -1, -1);
            } catch (FileNotFoundException e) {
                CrashReporter.logException(e);
                // 本地音频资源未发现
                onError(player, -1, -1);
            } finally {
                IoUtils.closeQuietly(fis);
            }
            // Moving to INITIALIZED lets the following prepareAsync proceed.
            setCurState(STATE_INITIALIZED);
        }
    }

    /**
     * Runs only from INITIALIZED or STOPPED; the result arrives later in onPrepared or onError.
     */
    private void prepareAsync(MediaPlayer player) {
        logCurState("prepareAsync >>> ");
        if (mCurState == STATE_INITIALIZED || mCurState == STATE_STOPPED) {
            // 不能重复prepare
            player.prepareAsync();
        }
        logCurState("prepareAsync >>> ");
    }


    /**
     * Runs reset, then setDataSource, then prepareAsync, where each step is allowed only by the
     * state the step before it set. An IOException is routed to onError, which may retry.
     */
    private void start(MediaPlayer player, String filePath, boolean isPlayRightNow) {
        if (AndroidVersion.useExoPlayer()) {
            exoPlayerPrepare(isPlayRightNow);
        } else {
            try {
                reset(player);
                prepared = false;
                setDataSource(player, filePath);
                prepareAsync(player);
            } catch (IllegalArgumentException e) {
                // 其他错误
            } catch (IllegalStateException e) {
                // 其他错误
            } catch (IOException e) {
                onError(player, -1, -1);
            }
        }
    }

    /**
     * DefaultUriDataSource reads both local and network URIs; the null argument is the transfer
     * listener, and true allows redirects across protocols. The renderer gets full volume once the
     * player has been prepared with it.
     */
    private void buildRenders(Uri uri) {
        // Build the audio renderer.
        Allocator allocator = new DefaultAllocator(BUFFER_SEGMENT_SIZE);
        DataSource dataSource = new DefaultUriDataSource(getApplicationContext(), null,
                getUserAgent(), true);
        ExtractorSampleSource sampleSource = new ExtractorSampleSource(uri, dataSource, allocator,
                BUFFER_SEGMENT_COUNT * BUFFER_SEGMENT_SIZE);
        MediaCodecAudioTrackRenderer audioRender = new MediaCodecAudioTrackRenderer(sampleSource,
                MediaCodecSelector.DEFAULT);
        mExoPlayer.prepare(audioRender);
        mExoPlayer.sendMessage(audioRender, MediaCodecAudioTrackRenderer.MSG_SET_VOLUME,
                1.0f);
    }


    public void exoPlayerPrepare(boolean isPlayRightNow) {
        // STARTED is set before buffering so that pause and stop pass their state checks;
        // STATE_READY in onPlayerStateChanged later moves it to PREPARED.
        setCurState(STATE_STARTED);
        buildRenders(Uri.parse(source));
        if (rendererBuildingState == RENDERER_BUILDING_STATE_BUILT) {
            mExoPlayer.stop();
        }
        rendererBuildingState = RENDERER_BUILDING_STATE_BUILDING;
        // Seeking to 0 makes every prepare start from the beginning of the new source.
        mExoPlayer.seekTo(0);
        mExoPlayer.setPlayWhenReady(isPlayRightNow);
    }

    public void releaseExoPlayer() {
        rendererBuildingState = RENDERER_BUILDING_STATE_IDLE;
        mExoPlayer.release();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        logCurState("onError >>> ");
        // A source other than the INVALID_LOCAL marker, or what == -38, is retried up to
        // RETRY_MAX_TIME times. For example, with a URL the count goes 0, 1, 2, 3 across three
        // restarts, and the fourth error broadcasts type 0 with source, what and extra. An
        // INVALID_LOCAL source failing with what -1 is reported at once. Returning true tells
        // MediaPlayer the error was handled, so onCompletion is not called afterwards.
        if ((what == -38 || !"INVALID_LOCAL".equals(source)) && (retryCount < RETRY_MAX_TIME)) {
            retryCount++;
            start(mp, source, true);
        } else {
            retryCount = 0;
            logCurState("onError >>> ");
            setCurState(STATE_ERROR);
            logCurState("onError >>> ");
            Intent intent = new Intent(ACTION_NAME);
            intent.putExtra("type", 0);
            intent.putExtra("source", source);
            intent.putExtra("what", what);
            intent.putExtra("extra", extra);
            getApplicationContext().sendBroadcast(intent);
        }
        return true;
    }

    // prepare 前置保护
    private boolean prepared = false;

    //=================== debug ==========================//
    private void logCurState(String txt) {
        switch (mCurState) {
            default:
                break;
        }
    }

    /**
     * Contract for a playlist source: the move methods return a boolean, and getUrl and getTitle
     * describe the current item.
     */
    public interface MediaInfoProvider {
        boolean moveToPrev();

        boolean moveToNext();

        String getUrl();

        String getTitle();
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        if (mExoPlayer != null) {
            mExoPlayer.setPlayWhenReady(playWhenReady);
        }
        switch (playbackState) {
            case ExoPlayer.STATE_ENDED: // 播放结束
                if (looping) {
                    mExoPlayer.seekTo(0);
                    mExoPlayer.setPlayWhenReady(true);
                }
                Intent intent = new Intent(ACTION_NAME);
                intent.putExtra("type", 1);
                getApplicationContext().sendBroadcast(intent);
                mIsPausing = false;
                if (!mIsBinded) {
                    stopSelf();
                }
                break;
            case ExoPlayer.STATE_READY: // 第一次buffer完毕可以开始播放了
                if (playWhenReady) {
                    retryCount = 0;
                    logCurState("onPrepared >>> ");
                    setCurState(MediaPlayerService.STATE_PREPARED);
                    logCurState("onPrepared >>> ");
                    prepared = true;
                    Intent intent2 = new Intent(ACTION_NAME);
                    intent2.putExtra("type", 2);
                    getApplicationContext().sendBroadcast(intent2);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onPlayWhenReadyCommitted() {

    }

    @Override
    public void onPlayerError(ExoPlaybackException e) {
        rendererBuildingState = RENDERER_BUILDING_STATE_IDLE;
        Intent intent = new Intent(ACTION_NAME);
        intent.putExtra("type", 0);
        intent.putExtra("source", source);
        getApplicationContext().sendBroadcast(intent);
    }

    /**
     * An in-process binder that holds the service weakly, so a client keeping the binder does not
     * keep the service object alive; getService returns null once the service has been collected.
     */
    public static class LocalBinder extends Binder {
        private WeakReference<MediaPlayerService> mSerivce;

        public LocalBinder(MediaPlayerService service) {
            this.mSerivce = new WeakReference<MediaPlayerService>(service);
        }

        public MediaPlayerService getService() {
            return mSerivce.get() != null ? mSerivce.get() : null;
        }
    }

}
