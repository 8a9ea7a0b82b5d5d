/*
 * Runs an interactive lesson as a state machine over a dictionary of widgets, keyed by widget id.
 * Each widget moves through the phases opening clip, interaction video with a timeout countdown,
 * result clip, transition and ending clip, and then jumps to the widget that the jump dictionary
 * maps from the last result name. MediaPlayer callbacks and direct calls to onCompletion advance
 * the phases. The PlayHandler polls, re-posts and delays steps until the lesson data is ready and
 * the screen is in the foreground. Call setFolderName before any clip is loaded;
 * requestLessonContent or onRestoreInstanceState fills the dictionaries, and setMediaPlayer starts
 * the polling that begins playback.
 */
package com.alvetro.niuwa.module.interact.course.presenter;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.SurfaceHolder;

import com.alvetro.niuwa.AppContext;
import com.alvetro.niuwa.common.base.BasePresenter;
import com.alvetro.niuwa.common.util.IoUtils;
import com.alvetro.niuwa.common.util.storage.StorageUtils;
import com.alvetro.niuwa.logic.analytics.AnalyticsTracker;
import com.alvetro.niuwa.logic.db.AppDatabaseManager;
import com.alvetro.niuwa.logic.db.daometa.CourseProgress;
import com.alvetro.niuwa.logic.login.UserInfoManager;
import com.alvetro.niuwa.logic.network.ApiClient;
import com.alvetro.niuwa.logic.network.http.entity.InteractWidget;
import com.alvetro.niuwa.logic.network.http.entity.InteractWidgetBase;
import com.alvetro.niuwa.logic.network.http.entity.SpeakWidget;
import com.alvetro.niuwa.logic.network.json.InteractLessonTemplate;
import com.alvetro.niuwa.module.interact.course.InteractResult;
import com.alvetro.niuwa.module.interact.course.view.InteractView;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import rx.subscriptions.CompositeSubscription;
import rx.Subscriber;
import rx.schedulers.Schedulers;

/**
 * Acts as the listener for every callback of the single player it owns, so each callback refers to
 * mMediaPlayer.
 */
public class InteractLessonPresenter extends BasePresenter<InteractView> implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener,
        MediaPlayer.OnInfoListener,
        MediaPlayer.OnPreparedListener,
        MediaPlayer.OnVideoSizeChangedListener {

    /**
     * Computed once when the class loads. Clip paths are built as PATH_PREFIX/mFolderName/resId.
     */
    public static final String PATH_PREFIX = StorageUtils.getResourceDir(AppContext.getContext()).getAbsolutePath();
    private static final String TAG = InteractLessonPresenter.class.getSimpleName();
    /**
     * Bundle keys shared by onSaveInstanceState and onRestoreInstanceState; both sides must use
     * the same keys.
     */
    private static final String ARG_DATA_READY = "ARG_DATA_READY";
    private static final String ARG_DATA = "ARG_DATA";
    private static final String KEY_PLAY_STATE = "PLAY_STATE";
    private static final String KEY_CURRENT_ID = "CURRENT_ID";
    private static final String KEY_CURRENT_SOURCE = "CURRENT_SOURCE";
    private static final String KEY_INTERACT_RESULT = "INTERACT_RESULT";

    /**
     * Message codes handled only by PlayHandler.handleMessage.
     */
    private static final int MSG_READY_TO_PLAY = 0x1000;
    private static final int MSG_TRANSITION_CHECKER = 0x1001;
    private static final int MSG_UPDATE_PROGRESS = 0x1002;
    private static final int MSG_START_PLAY = 0x1003;
    private static final int MSG_PLAY_OPENING = 0x1004;
    private static final int MSG_ON_GAIN_RESULT = 0x1005;
    private static final int MSG_ON_EXIT = 0x1006;
    private static final int MSG_DELAY_SEEK_NEXT_WIDGET = 0x1007;
    /**
     * Scale of the timeout progress bar. For example, 2500 ms used of a 10000 ms budget gives 250.
     */
    private static final int PROGRESS_MAX = 1000;

    /**
     * onError re-opens the source while counter++ is below this value. Counts 0, 1 and 2 give
     * three retries, and the fourth error in a row stops them.
     */
    private static final int VIDEO_MAX_RETRY_COUNT = 3;
    private static int STEP_MAX_RETRY_COUNT = 2;

    private PlayHandler mPlayHandler;
    private InteractLessonTemplate mData;

    private MediaPlayer mMediaPlayer;
    /**
     * Starts as OPENING so the first MSG_START_PLAY is routed to MSG_PLAY_OPENING.
     */
    private PlayingState mCurPlayingState = PlayingState.OPENING;
    /**
     * Consecutive player errors on the current source. onPrepared resets it to 0.
     */
    private int counter = 0;
    /**
     * Key into both widgetDict and mJumpDict; most phase methods read the widget through it.
     */
    private String mCurWidgetId = null;
    /**
     * Name of the last result passed to gainResult; isTimeOut compares it with "timeout".
     */
    private String mCurrentJumpId;
    /**
     * Set in onPrepared and cleared on completion or error. MSG_READY_TO_PLAY waits for it before
     * starting.
     */
    private boolean isPrepared;
    /**
     * Position saved when going to the background. actionStartOrPause seeks back to it once when
     * resuming.
     */
    private int mLastPos;
    private boolean isPaused;
    private boolean isForeGround = false;
    private boolean isDataReady = false;
    /**
     * Interaction time budget in ms for the current widget. mInteractDur grows by 100 per progress
     * tick and is compared against it.
     */
    private long maxInteractDuration = 0;
    private long mInteractDur;
    /**
     * Maps a widget id to a map from result name to the next widget id.
     */
    private HashMap<String, HashMap<String, String>> mJumpDict;
    private HashMap<String, ? super InteractWidgetBase> widgetDict;
    /**
     * Keeps a non-speak widget from sending more than one result per opening. The OPENING branch
     * of onCompletion clears it.
     */
    private boolean hasGainResult = false;
    private String mCurSource;
    private String mFolderName;
    private InteractResult mInteractResult;
    /**
     * Record saving and deleting happen only when this is true.
     */
    private boolean isReplay;
    private CourseProgress mPlayRecord;

    /**
     * The handler is created on the constructing thread, so every message, delayed step and retry
     * runs on that thread's looper.
     */
    public InteractLessonPresenter() {
        mPlayHandler = new PlayHandler(this);
    }

    public void setFolderName(String _FolderName) {
        this.mFolderName = _FolderName;
    }

    /**
     * Unlike destoryMediaPlayer, this keeps the reference, so mMediaPlayer stays non-null after
     * release.
     */
    private void releaseMp() {
        try {
            if (mMediaPlayer != null) {

                mMediaPlayer.release();
            }
        } catch (Exception e) {
        }
    }

    private void seekToPos(int _Ms) {
        try {
            if (mMediaPlayer != null) {
                mMediaPlayer.seekTo(_Ms);
            }
        } catch (Exception e) {

        }
    }

    private void resetMp() {
        try {
            if (mMediaPlayer != null) {
                mMediaPlayer.reset();
            }
        } catch (Exception e) {

        }
    }

    private void stopMp() {
        try {
            if (mMediaPlayer != null) {
                mMediaPlayer.stop();
            }
        } catch (IllegalStateException e) {

        }
    }

    /**
     * Also drops every pending message: retries, progress ticks, the transition watcher and any
     * delayed jump to the next widget.
     */
    public void releaseMediaPlayer() {
        releaseMp();
        if (mPlayHandler != null) {
            mPlayHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Binds a fresh player to the surface and routes all of its callbacks here. The stop and reset
     * put it into a state that accepts setDataSource. MSG_START_PLAY then polls until the data is
     * ready, a view is attached and the screen is in the foreground.
     */
    public void setMediaPlayer(SurfaceHolder surfaceHolder) {

        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setDisplay(surfaceHolder);
        mMediaPlayer.setOnPreparedListener(this);
        mMediaPlayer.setOnCompletionListener(this);
        mMediaPlayer.setOnVideoSizeChangedListener(this);
        mMediaPlayer.setOnErrorListener(this);
        mMediaPlayer.setOnInfoListener(this);
        stopAndResetMp();
        mPlayHandler.sendEmptyMessage(MSG_START_PLAY);
    }

    /**
     * Runs before every new data source. stopMp only catches IllegalStateException, while resetMp
     * catches everything.
     */
    public void stopAndResetMp() {
        stopMp();
        resetMp();
    }

    public String getCurWidgetId() {
        return mCurWidgetId;
    }

    /**
     * The cast is needed because widgetDict is declared with a lower-bounded wildcard. Returns
     * null whenever isValidBoundary fails.
     */
    private InteractWidgetBase getWidgetItem() {
        if (isValidBoundary()) {
            return (InteractWidgetBase) widgetDict.get(mCurWidgetId);
        }
        return null;
    }

    /**
     * False for a null or empty dictionary, an empty id, or an id the dictionary lacks.
     * onCompletion treats each of these as the end of the lesson.
     */
    private boolean isValidBoundary() {
        return widgetDict != null && widgetDict.size() > 0
                && !TextUtils.isEmpty(mCurWidgetId)
                && widgetDict.containsKey(mCurWidgetId);
    }

    /**
     * Each phase method sets its state first, then either loads its clip or calls onCompletion
     * directly, so a phase with no clip is skipped. For example, a widget with no openingSrc goes
     * straight to the interaction video.
     */
    public void startPlayOpening() {
        setCurPlayingState(PlayingState.OPENING);
        InteractWidgetBase item = getWidgetItem();
        if (item != null && !TextUtils.isEmpty(item.openingSrc)) {
            setVideoSource(item.openingSrc);
        } else {
            onCompletion(mMediaPlayer);
        }
    }

    /**
     * The budget is reset to 0 before the source check. With no videoSrc, onCompletion in
     * VIDEO_INTERACT finds mInteractDur >= 0 and reports a timeout to the view right away.
     */
    public void startPlayVideoAndShowLayer() {
        setCurPlayingState(PlayingState.VIDEO_INTERACT);
        InteractWidgetBase item = getWidgetItem();
        if (item != null) {
            maxInteractDuration = 0;
            if (!TextUtils.isEmpty(item.videoSrc)) {
                maxInteractDuration = item.interactMaxDur;
                setVideoSource(item.videoSrc);
            } else {
                onCompletion(mMediaPlayer);
            }
        } else {
            onCompletion(mMediaPlayer);
        }
    }

    /**
     * Calling onCompletion in the TRANSITION state hides the transition and starts the ending
     * clip.
     */
    public void startPlayTransition() {
        setCurPlayingState(PlayingState.TRANSITION);
        InteractWidgetBase item = getWidgetItem();
        // no transition video is played; both branches move straight on
        if (item != null && item.transition) {
            onCompletion(mMediaPlayer);
        } else {
            onCompletion(mMediaPlayer);
        }
    }

    /**
     * When the ending clip finishes, or when there is none, onCompletion in ENDING schedules the
     * jump to the next widget.
     */
    public void startPlayEnding() {
        setCurPlayingState(PlayingState.ENDING);
        InteractWidgetBase item = getWidgetItem();
        if (item != null && !TextUtils.isEmpty(item.endingSrc)) {
            setVideoSource(item.endingSrc);
        } else {
            onCompletion(mMediaPlayer);
        }
    }

    public InteractWidgetBase getCurrentWidgetModel() {
        InteractWidgetBase item = getWidgetItem();
        return item;
    }

    /**
     * The stored result is read later by seekNextWidgetId and isLessonEnding once the ending phase
     * completes.
     */
    public void onInteractSuccess(String resultName) {
        InteractResult interactResult = new InteractResult(resultName);
        setInteractResult(interactResult);
        onInteractResult(interactResult);
    }

    private void setInteractResult(InteractResult interactResult) {
        this.mInteractResult = interactResult;
    }

    /**
     * Expects mJumpDict to have an entry for the current id and mInteractResult to be set. The
     * result name selects the next widget id.
     */
    private String seekNextWidgetId() {
        HashMap<String, String> swjump = mJumpDict.get(mCurWidgetId);
        String nextWidgetId = swjump.get(mInteractResult.getName());
        return nextWidgetId;
    }

    /**
     * Does nothing when no next id exists. The next id is recorded before the fallback below. When
     * the result maps back to the current widget, the widget's "timeout" entry is used instead;
     * for example, {"w1": {"ok": "w1", "timeout": "w2"}} with result "ok" goes to w2.
     */
    private void seekNextWidget() {
        String nextWidgetId = seekNextWidgetId();
        if (!TextUtils.isEmpty(nextWidgetId)) {
            savePlayRecord(nextWidgetId);
            if (!nextWidgetId.equals(mCurWidgetId)) {
                mCurWidgetId = nextWidgetId;
                startPlayOpening();
            } else {
                mCurWidgetId = mJumpDict.get(mCurWidgetId).get("timeout");
                if (!TextUtils.isEmpty(mCurWidgetId)) {
                    startPlayOpening();
                }
            }
        }
    }

    /**
     * Same path as onInteractSuccess, using the fixed result name "timeout".
     */
    public void onInteractTimeOut() {
        InteractResult interactResult = new InteractResult("timeout");
        setInteractResult(interactResult);
        onInteractResult(interactResult);
    }

    /**
     * Chooses the result clip from item.resultSrc by result name, so resultSrc must be non-null
     * for a valid widget. A missing clip moves straight on to the transition.
     */
    private void onInteractResult(InteractResult interactResult) {
        setCurPlayingState(PlayingState.INTERACT_RESULT);
        InteractWidgetBase item = getWidgetItem();
        if (item != null) {
            String resultSourceName = item.resultSrc.get(interactResult.getName());
            if (!TextUtils.isEmpty(resultSourceName)) {
                setVideoSource(resultSourceName);
            } else {
                onCompletion(mMediaPlayer);
            }
        } else {
            onCompletion(mMediaPlayer);
        }
    }


    public void showInteractLayer(InteractWidgetBase widget) {
        if (getUi() != null) {
            getUi().showInteractView(widget);
        }
    }


    /**
     * mCurSource is set before loading so onError and startPlayInLstState can reopen the same
     * clip. For example, folder "lessonA" and resId "intro.mp4" give
     * PATH_PREFIX/lessonA/intro.mp4. The stream is closed once its descriptor has been handed to
     * the player, and load failures are swallowed.
     */
    public void setVideoSource(String resId) {
        mCurSource = resId;
        stopAndResetMp();
        String pathFile = PATH_PREFIX + File.separator + mFolderName + File.separator + resId;
        File file = new File(pathFile);
        FileInputStream fis = null;
        try {
            if (mMediaPlayer != null) {
                fis = new FileInputStream(file);
                FileDescriptor fd = fis.getFD();
                mMediaPlayer.setDataSource(fd);
                mMediaPlayer.prepareAsync();
            }
        } catch (FileNotFoundException e) {

        } catch (IOException io) {

        } catch (IllegalStateException state) {

        } finally {
            IoUtils.closeQuietly(fis);
        }
    }

    /**
     * Pausing clears mLastPos, so a resume seeks only to a position that setAsBackGround saved
     * after that pause.
     */
    public void actionStartOrPause() {

        if (!isPaused) {
            isPaused = true;
            getUi().setBtnPlay(isPaused);
            pauseMp();
            mLastPos = 0;
        } else {
            isPaused = false;
            getUi().setBtnPlay(isPaused);
            startMp();
            if (mLastPos > 0) {
                seekTo(mLastPos);
                mLastPos = 0;
            }

        }

    }

    /**
     * Clears the paused flag and the button state without starting the player; debugJump relies on
     * this before forcing completion.
     */
    public void restPause() {
        isPaused = false;
        getUi().setBtnPlay(isPaused);
    }

    /**
     * Resumes the player only when the user has not paused it. Progress ticks restart only in
     * VIDEO_INTERACT.
     */
    public void setAsForeGround() {
        isForeGround = true;
        if (!isPaused) {
            startMp();
        }
        resumeProgress();

    }

    /**
     * Also zeroes mInteractDur, so the timeout countdown starts again from zero when the screen
     * returns to the foreground.
     */
    public void setAsBackGround() {
        isForeGround = false;
        pauseMp();
        pauseProgressWhileBackGround();
        savePos();
    }

    private void savePos() {
        try {
            if (mMediaPlayer != null) {
                mLastPos = mMediaPlayer.getCurrentPosition();
            }
        } catch (IllegalStateException e) {

        }

    }

    /**
     * Any pending tick is removed first so that only one tick chain runs at a time.
     */
    private void resumeProgress() {
        if (mPlayHandler != null) {
            if (mPlayHandler.hasMessages(MSG_UPDATE_PROGRESS)) {
                mPlayHandler.removeMessages(MSG_UPDATE_PROGRESS);
            }
            PlayingState curPlayingState = getCurPlayingState();
            if (curPlayingState == PlayingState.VIDEO_INTERACT) {
                mPlayHandler.sendEmptyMessage(MSG_UPDATE_PROGRESS);
            }
        }
    }

    private void pauseProgressWhileBackGround() {
        mInteractDur = 0;
        if (mPlayHandler != null && mPlayHandler.hasMessages(MSG_UPDATE_PROGRESS)) {
            mPlayHandler.removeMessages(MSG_UPDATE_PROGRESS);
        }
    }


    /**
     * Advances the state machine one phase as if the current clip had finished.
     */
    public void debugJump() {
        restPause();
        onCompletion(mMediaPlayer);
    }

    /**
     * True only in the ending phase, after a result, when the jump dictionary gives no next widget
     * for that result.
     */
    private boolean isLessonEnding() {
        return mInteractResult != null &&
                getCurPlayingState() == PlayingState.ENDING &&
                TextUtils.isEmpty(seekNextWidgetId());
    }

    /**
     * Called by the player and directly by the phase methods. The lesson ends when the widget is
     * invalid, the screen is in the background, or isLessonEnding holds, but only while a view is
     * attached. Otherwise the current state picks the next phase.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        isPrepared = false;
        if ((!isValidBoundary() || !isForeGround || isLessonEnding()) && getUi() != null) {
            deletePlayRecord();
            getUi().onEndOfLesson();
            return;
        }
        PlayingState curState = getCurPlayingState();
        switch (curState) {
            case OPENING:
                hasGainResult = false;
                startPlayVideoAndShowLayer();
                break;
            // While budget remains, the interaction video loops from the start. Once the budget is
            // spent, the view is told to report a timeout.
            case VIDEO_INTERACT:
                if (!ifTimeOut()) {
                    seekToPos(0);
                    startMp();
                } else {
                    if (getUi() != null) {
                        getUi().onGainResult("timeout");
                    }
                }
                break;
            case INTERACT_RESULT:
                if (getUi() != null) {
                    getUi().removeMaskAllView();
                }
                startPlayTransition();
                break;
            case TRANSITION:
                if (getUi() != null) {
                    getUi().hideTransition();
                }
                startPlayEnding();
                break;
            // Waits 300 ms before jumping, through the handler, to the next widget.
            case ENDING:
                if (mPlayHandler != null) {
                    mPlayHandler.sendEmptyMessageDelayed(MSG_DELAY_SEEK_NEXT_WIDGET, 300);
                }
                break;
        }
    }

    /**
     * Adds a fixed 100 per call, matching the 100 ms tick, so the value counts ticks rather than
     * measuring elapsed playback.
     */
    private long getInteractDur() {
        mInteractDur += 100;
        return mInteractDur;
    }

    /**
     * With a budget of 0, this is true from the first check.
     */
    private boolean ifTimeOut() {
        return mInteractDur >= maxInteractDuration;
    }

    /**
     * Returning true marks the error as handled, so the player does not also call onCompletion.
     * Retries reload mCurSource up to VIDEO_MAX_RETRY_COUNT times.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        isPrepared = false;
        if (counter++ < VIDEO_MAX_RETRY_COUNT) {
            setVideoSource(mCurSource);
        }
        return true;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        return false;
    }

    /**
     * Playback is not started here; it starts when the MSG_READY_TO_PLAY message queued by
     * onVideoSizeChanged is handled.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        isPrepared = true;
        counter = 0;
    }

    /**
     * Any pending ready message is replaced, so only the latest width and height are applied.
     */
    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        if (mPlayHandler.hasMessages(MSG_READY_TO_PLAY)) {
            mPlayHandler.removeMessages(MSG_READY_TO_PLAY);
        }
        Message msg = mPlayHandler.obtainMessage(MSG_READY_TO_PLAY);
        msg.arg1 = width;
        msg.arg2 = height;
        msg.sendToTarget();
    }

    /**
     * Used after a restore or restart. VIDEO_INTERACT reloads the whole interaction, which resets
     * the budget and shows the layer again; other states reopen mCurSource from its start.
     */
    public void startPlayInLstState() {
        if (isDataReady) {
            if (mCurPlayingState == PlayingState.VIDEO_INTERACT) {
                startPlayVideoAndShowLayer();
            } else {
                setVideoSource(mCurSource);
            }
        }
    }

    /**
     * Starting and then pausing keeps a user pause in force across a newly loaded clip.
     */
    private void onPlayPrepared() {
        startMp();
        if (isPaused) {
            pauseMp();
        }
    }

    public PlayingState getCurPlayingState() {
        return mCurPlayingState;
    }

    public void setCurPlayingState(PlayingState curPlayingState) {
        this.mCurPlayingState = curPlayingState;
    }

    /**
     * Unless removed within 5000 ms, this hides the transition and asks the view to report a
     * timeout.
     */
    public void startTransitionHideWatcher() {
        mPlayHandler.sendEmptyMessageDelayed(MSG_TRANSITION_CHECKER, 5000);
    }

    public void removeTransitionHideWatcher() {
        if (mPlayHandler.hasMessages(MSG_TRANSITION_CHECKER)) {
            mPlayHandler.removeMessages(MSG_TRANSITION_CHECKER);
        }
    }

    public void pausePlay() {
        if (isMpPlaying()) {
            pauseMp();
        }
    }


    private void seekTo(int lastPos) {
        try {
            if (mMediaPlayer != null) {
                mMediaPlayer.seekTo(lastPos);
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

    }


    private void startMp() {
        try {
            if (mMediaPlayer != null) {
                mMediaPlayer.start();
            }
        } catch (IllegalStateException e) {

        }

    }

    private void pauseMp() {
        try {
            if (mMediaPlayer != null) {
                mMediaPlayer.pause();
            }
        } catch (IllegalStateException e) {

        }

    }

    private boolean isMpPlaying() {
        boolean result = false;
        try {
            result = mMediaPlayer != null && mMediaPlayer.isPlaying();
        } catch (Exception e) {

        }
        return result;
    }

    /**
     * Only pauses; the state that survives is what onSaveInstanceState writes.
     */
    public void saveStateWhileDestroy() {
        pausePlay();
    }

    /**
     * No request is made without a chosen baby id. The result arrives on the main thread, and the
     * subscription is added to the base presenter's set.
     */
    public void requestLessonContent(final String _id) {
        String bid = UserInfoManager.getInstance().getChosenBabyId();
        if (!TextUtils.isEmpty(bid)) {
            getSubscription().add(ApiClient.getInstance().apiService().getInteractLessonTemplate(_id, bid).subscribeOn(Schedulers.io())
                    .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).unsubscribeOn(Schedulers.io())
                    .subscribe(getSubscriber())
            );
        }
    }

    /**
     * A request error leads to the exit path after 1000 ms through MSG_ON_EXIT.
     */
    private Subscriber<InteractLessonTemplate> getSubscriber() {
        return new Subscriber<InteractLessonTemplate>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                mPlayHandler.sendEmptyMessageDelayed(MSG_ON_EXIT, 1000);
            }

            @Override
            public void onNext(InteractLessonTemplate mLessonTemplate) {
                handleTemplate(mLessonTemplate);
            }

            // Only the first template is applied while isDataReady is false. If a saved record
            // exists, the view is asked to choose, and isDataReady stays false until
            // actionPlayFromStart or actionPlayFromRecord sets it; the handler keeps polling
            // meanwhile.
            public void handleTemplate(InteractLessonTemplate mLessonTemplate) {
                if (mLessonTemplate != null) {
                    if (!isDataReady) {
                        mData = mLessonTemplate;
                        widgetDict = mData.data.widgetDict;
                        mJumpDict = mData.data.jumpDict;
                        mCurWidgetId = mData.data.widgetEntryId;
                        mPlayRecord = AppDatabaseManager.getInstance().getPlayRecord(getUi().getCourseId());
                        if (mPlayRecord != null) {
                            getUi().showReplayDialog();
                        } else {
                            isDataReady = true;
                        }
                    }
                    if (getUi() != null) {
                        getUi().dismissLoadingProgress();
                    }
                }
            }
        };
    }

    public void onRquestInteractScripitError() {
        if (getUi() != null) {
            getUi().onRequestIteractLessonScriptError();
        }
    }

    public void onSaveInstanceState(Bundle saveInstanceState) {
        if (saveInstanceState != null) {
            saveInstanceState.putSerializable(ARG_DATA, mData);
            saveInstanceState.putBoolean(ARG_DATA_READY, isDataReady);
            saveInstanceState.putSerializable(KEY_PLAY_STATE, mCurPlayingState);
            saveInstanceState.putString(KEY_CURRENT_ID, mCurWidgetId);
            saveInstanceState.putString(KEY_CURRENT_SOURCE, mCurSource);
            saveInstanceState.putSerializable(KEY_INTERACT_RESULT, mInteractResult);
        }
    }

    /**
     * Missing data sends the view to exit. The entry id is assigned and then overwritten by the
     * saved current id, which may be null if it was never saved.
     */
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            mData = (InteractLessonTemplate) savedInstanceState.getSerializable(ARG_DATA);
            if (mData == null || mData.data == null) {
                if (getUi() != null) {
                    getUi().releaseResAndExit();
                }
                return;
            }
            widgetDict = mData.data.widgetDict;
            mJumpDict = mData.data.jumpDict;
            mCurWidgetId = mData.data.widgetEntryId;
            isDataReady = savedInstanceState.getBoolean(ARG_DATA_READY);
            mCurPlayingState = (PlayingState) savedInstanceState.getSerializable(KEY_PLAY_STATE);
            mCurWidgetId = savedInstanceState.getString(KEY_CURRENT_ID);
            mCurSource = savedInstanceState.getString(KEY_CURRENT_SOURCE);
            mInteractResult = (InteractResult) savedInstanceState.getSerializable(KEY_INTERACT_RESULT);
        }
    }


    public CompositeSubscription getSubscriptions() {
        return getSubscription();
    }


    /**
     * Reports analytics on every call. Speak widgets may deliver several results; other widgets
     * deliver only the first per opening. Delivery is delayed 100 ms through MSG_ON_GAIN_RESULT.
     */
    public void onGainResult(String jumpName) {
        if (mPlayHandler != null) {
            //report result amplitude
            reportResultAmplitude(jumpName);
            if (isCurrentSpeak()) {
                sendGainResultMsg(jumpName);
            } else {
                if (!hasGainResult) {
                    hasGainResult = true;
                    sendGainResultMsg(jumpName);
                }
            }

        }
    }

    public boolean isCurrentSpeak() {
        return getWidgetItem() != null && getWidgetItem() instanceof SpeakWidget;
    }

    private void sendGainResultMsg(String jumpName) {
        Message msg = mPlayHandler.obtainMessage(MSG_ON_GAIN_RESULT);
        msg.obj = jumpName;
        mPlayHandler.sendMessageDelayed(msg, 100);
    }

    /**
     * A speak score is rounded down to tens: 87 becomes 8 and then "80". A tap is "wrong-option"
     * when the first correct answer is non-empty and differs from jumpName. "timeout" overrides
     * any result. An unknown widgetType leaves type and result null.
     */
    private void reportResultAmplitude(String jumpName) {
        InteractWidgetBase mCurWidget = getWidgetItem();
        if (mCurWidget != null) {
            String situationType = null;
            String situationResult = null;
            switch (mCurWidget.widgetType) {
                case "speak":
                    situationType = "speak";
                    int score = getUi().getScoreNum() / 10;
                    situationResult = String.valueOf(score * 10);
                    break;
                case "tap":
                    situationType = "tap";
                    situationResult = "success";
                    if (mCurWidget instanceof InteractWidget) {
                        InteractWidget interactWidget = (InteractWidget) mCurWidget;
                        if (interactWidget.correctAnswers != null && interactWidget.correctAnswers.size() != 0) {
                            String correct = interactWidget.correctAnswers.get(0);
                            if (!TextUtils.isEmpty(correct) && !correct.equals(jumpName)) {
                                situationResult = "wrong-option";
                            }
                        }
                    }
                    break;
                case "drag":
                    situationType = "drag";
                    situationResult = "success";
                    break;
            }
            if ("timeout".equals(jumpName)) {
                situationResult = "time-out";
            }
            reportInteractionSituation(situationType, situationResult);
        }

    }

    public void reportInteractionLeaveAmplitude() {

        if (getUi() != null) {
            Map<String, Object> map = new HashMap<>();
            map.put("ID", getUi().getCourseId());
            map.put("leave-block", getCurWidgetId());
            AnalyticsTracker.getInstance().trackEvent("Interaction-leave", map);
        }
    }

    private void reportInteractionSituation(String situationType, String situationResult) {
        Map<String, Object> map = new HashMap<>();
        map.put("ID", getUi().getCourseId());
        map.put("Type", situationType);
        map.put("block", getCurWidgetId());
        map.put("Result", situationResult);
        AnalyticsTracker.getInstance().trackEvent("Interaction-situation", map);
    }


    public boolean isTimeOut() {
        return "timeout".equals(mCurrentJumpId);

    }

    /**
     * Records the name and plays its result clip. For a timeout, it also clears the transition and
     * tells the interaction layer.
     */
    private void gainResult(String jumpName) {
        mCurrentJumpId = jumpName;
        onInteractSuccess(jumpName);
        if ("timeout".equals(jumpName) && getUi() != null) {
            getUi().removeTransition();
            getUi().notifyInteractLayerTimeOut();
        }
    }

    /**
     * Restarts the interaction video and layer for speak widgets only, which also resets the
     * budget.
     */
    public void onRetrySpeakBtnClick() {
        if (getWidgetItem() != null && getWidgetItem().isSpeakWidget()) {
            startPlayVideoAndShowLayer();
        }
    }

    /**
     * Nulls the field, so every wrapper above becomes a no-op until setMediaPlayer runs again.
     */
    public void destoryMediaPlayer() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    public void setReplay(boolean replay) {
        isReplay = replay;
    }

    /**
     * Setting isDataReady lets the pending MSG_START_PLAY poll begin from the entry widget.
     */
    public void actionPlayFromStart() {
        deletePlayRecord();
        mCurWidgetId = mData.data.widgetEntryId;
        isDataReady = true;
    }

    /**
     * The record's progress is the widget id stored by savePlayRecord, so playback resumes at that
     * widget's opening.
     */
    public void actionPlayFromRecord() {
        mCurWidgetId = mPlayRecord.getProgress();
        isDataReady = true;
        getUi().toastReplay();
    }

    public void setHasGainResult(boolean hasResult) {
        hasGainResult = hasResult;
    }

    /**
     * Stores the id being jumped to, not the one just finished.
     */
    private void savePlayRecord(String nextWidgetId) {
        if (isReplay && getUi() != null) {
            AppDatabaseManager.getInstance().savePlayRecord(new CourseProgress(getUi().getCourseId(), String.valueOf(nextWidgetId)));
        }
    }

    private void deletePlayRecord() {
        if (isReplay && getUi() != null) {
            AppDatabaseManager.getInstance().deletePlayRecord(getUi().getCourseId());
        }
    }

    /**
     * Holds the presenter weakly so queued delayed messages do not keep it alive. Each message
     * checks that it still exists.
     */
    private static class PlayHandler extends Handler {

        private final WeakReference<InteractLessonPresenter> presenterRef;

        public PlayHandler(InteractLessonPresenter _Presenter) {
            presenterRef = new WeakReference<>(_Presenter);
        }

        private void showScore() {
            if (presenterRef.get().getUi() != null) {
                presenterRef.get().getUi().showScoreView();
            }
        }

        @Override
        public void handleMessage(Message msg) {
            if (presenterRef.get() != null) {
                switch (msg.what) {
                    // If the player is not yet prepared or the screen is in the background, the
                    // message is re-posted every 100 ms with the same size. The state-dependent
                    // setup below runs on each delivery.
                    case MSG_READY_TO_PLAY:
                        if (presenterRef.get().isPrepared && presenterRef.get().isForeGround) {
                            int width = msg.arg1;
                            int height = msg.arg2;
                            if (presenterRef.get().getUi() != null) {
                                presenterRef.get().getUi().onPrepareAdjustVideoSize(width, height);
                            }
                            presenterRef.get().onPlayPrepared();
                        } else {
                            presenterRef.get().mPlayHandler.removeMessages(MSG_READY_TO_PLAY);
                            int width = msg.arg1;
                            int height = msg.arg2;
                            Message newMsg = presenterRef.get().mPlayHandler.obtainMessage(MSG_READY_TO_PLAY);
                            newMsg.arg1 = width;
                            newMsg.arg2 = height;
                            presenterRef.get().mPlayHandler.sendMessageDelayed(newMsg, 100);
                        }
                        PlayingState curPlayingState = presenterRef.get().getCurPlayingState();
                        // The interaction layer appears and the countdown starts from zero at the
                        // point the interaction video is ready.
                        if (curPlayingState == PlayingState.VIDEO_INTERACT) {
                            InteractWidgetBase item = presenterRef.get().getWidgetItem();
                            if (item != null) {
                                presenterRef.get().showInteractLayer(item);
                            }
                            presenterRef.get().mInteractDur = 0;
                            if (hasMessages(MSG_UPDATE_PROGRESS)) {
                                removeMessages(MSG_UPDATE_PROGRESS);
                            }
                            sendEmptyMessage(MSG_UPDATE_PROGRESS);
                        } else {
                            presenterRef.get().mInteractDur = 0;
                            removeMessages(MSG_UPDATE_PROGRESS);
                            if (curPlayingState == PlayingState.INTERACT_RESULT) {
                                showScore();
                            }
                        }
                        break;
                    case MSG_TRANSITION_CHECKER:
                        if (presenterRef.get().getUi() != null) {
                            presenterRef.get().getUi().hideTransition();
                            presenterRef.get().getUi().onGainResult("timeout");
                        }

                        break;
                    // For example, with a 5000 ms budget, tick 50 gives 5000 / 5000 × 1000 = 1000,
                    // which reports a timeout. Earlier ticks re-post after 100 ms.
                    case MSG_UPDATE_PROGRESS:
                        if (presenterRef.get().getUi() != null) {
                            long maxInteractDuration = presenterRef.get().maxInteractDuration;
                            long interactDur = presenterRef.get().getInteractDur();
                            int progress = 0;
                            if (maxInteractDuration != 0) {
                                progress = (int) ((interactDur / ((float) maxInteractDuration)) * PROGRESS_MAX);
                            }
                            presenterRef.get().getUi().updateTimeOutProgress(progress);

                            if (progress >= PROGRESS_MAX) {
                                if (presenterRef.get().getUi() != null) {
                                    presenterRef.get().getUi().onGainResult("timeout");
                                }
                            } else {
                                sendEmptyMessageDelayed(MSG_UPDATE_PROGRESS, 100);
                            }
                        }
                        break;
                    // Polls every 200 ms until the data is ready, a view is attached and the
                    // screen is in the foreground. The first play goes through the opening; later
                    // plays resume the saved state.
                    case MSG_START_PLAY:
                        if (presenterRef.get().isDataReady && presenterRef.get().getUi() != null && presenterRef.get().isForeGround) {
                            if (presenterRef.get().getCurPlayingState() == PlayingState.OPENING) {
                                sendEmptyMessage(MSG_PLAY_OPENING);
                            } else {
                                presenterRef.get().startPlayInLstState();
                            }
                        } else {
                            removeMessages(MSG_START_PLAY);
                            sendEmptyMessageDelayed(MSG_START_PLAY, 200);
                        }
                        break;
                    // Re-checks readiness because data can be cleared or not yet set when this is
                    // delivered.
                    case MSG_PLAY_OPENING:
                        if (presenterRef.get().isDataReady) {
                            presenterRef.get().startPlayOpening();
                        } else {
                            removeMessages(MSG_PLAY_OPENING);
                            sendEmptyMessageDelayed(MSG_PLAY_OPENING, 200);
                        }
                        break;
                    // String.valueOf turns a null obj into "null" rather than failing.
                    case MSG_ON_GAIN_RESULT:
                        String jumpName = String.valueOf(msg.obj);
                        presenterRef.get().gainResult(jumpName);
                        if (presenterRef.get().getUi() != null) {
                            presenterRef.get().getUi().removeMaskAllView();
                        }
                        break;
                    case MSG_ON_EXIT:
                        presenterRef.get().onRquestInteractScripitError();
                        break;
                    case MSG_DELAY_SEEK_NEXT_WIDGET:
                        presenterRef.get().seekNextWidget();
                        break;
                }
            }
        }
    }
}
