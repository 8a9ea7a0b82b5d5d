/*
 * Runs a spoken-practice session over a paged list of cards. FlashCardPresenter delivers the card
 * list through FlashCardViewListener. When initSpeachVp is called, an optional three-step
 * countdown runs, and then each card's audio plays. After the audio, a ParentSpeakWidget overlay
 * is attached and recording starts automatically through ChiShenRecorderWrapper. The recorder's
 * JSON callbacks in onRun yield a score, which ParentSpeakPresenter stores per page together with
 * the recorded file; a feedback sound then plays. Timed steps are queued as messages on
 * CustomHandler, and currentPageIndex is the shared key into the play list, the adapter and the
 * presenter's lists. After the last page, audio is uploaded or the sub task is finished, and exit
 * goes through a confirmation dialog unless the course is marked finished.
 */
package com.alvetro.niuwa.module.speak;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PersistableBundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvetro.niuwa.AppContext;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.base.BaseActivity;
import com.alvetro.niuwa.common.dialog.ProgressDialogFragment;
import com.alvetro.niuwa.common.util.CrashReporter;
import com.alvetro.niuwa.common.util.DensityUtil;
import com.alvetro.niuwa.common.util.SystemUtils;
import com.alvetro.niuwa.common.util.xutils.ClickManager;
import com.alvetro.niuwa.common.util.xutils.CollectionUtils;
import com.alvetro.niuwa.common.util.xutils.util.TaskExecutor;
import com.alvetro.niuwa.common.widget.NoScrollViewPager;
import com.alvetro.niuwa.common.widget.NoticeDialogFragment;
import com.alvetro.niuwa.common.widget.customview.OnErrorClickListener;
import com.alvetro.niuwa.common.widget.customview.SuperView;
import com.alvetro.niuwa.logic.analytics.AnalyticsTracker;
import com.alvetro.niuwa.logic.bus.RxBus;
import com.alvetro.niuwa.logic.bus.event.TicketEvent;
import com.alvetro.niuwa.logic.cache.KeyValueCache;
import com.alvetro.niuwa.logic.network.JsonHelper;
import com.alvetro.niuwa.logic.network.json.FlashCardModel;
import com.alvetro.niuwa.logic.network.json.RecordTemplete;
import com.alvetro.niuwa.logic.network.json.SpeakCardModelTemplete;
import com.alvetro.niuwa.logic.network.json.SpeakModelTemplate;
import com.alvetro.niuwa.logic.network.json.UnitDataTemplate;
import com.alvetro.niuwa.logic.sound.SoundPlayer;
import com.alvetro.niuwa.module.audio.AudioFocusHelper;
import com.alvetro.niuwa.module.course.main.fragment.OnCourseExitFragment;
import com.alvetro.niuwa.module.course.model.SubCourseTicket;
import com.alvetro.niuwa.module.flashcard.FlashCardInterface;
import com.alvetro.niuwa.module.flashcard.fragment.FlashCardFragment;
import com.alvetro.niuwa.module.flashcard.presenter.FlashCardPresenter;
import com.alvetro.niuwa.module.flashcard.presenter.FlashCardView;
import com.alvetro.niuwa.module.interact.course.viewwidget.speak.ChiShenRecorderWrapper;
import com.alvetro.niuwa.module.mcphonics.detail.Model.McPcSubTaskTicket;
import com.alvetro.niuwa.module.mediaplayer.SimpleMediaPlayer;
import com.alvetro.niuwa.module.speak.model.Result;
import com.alvetro.niuwa.module.speak.presenter.ParentSpeakPresenter;
import com.alvetro.niuwa.module.speak.presenter.SpeakView;
import com.alvetro.niuwa.module.speak.view.CaptionsView;
import com.alvetro.niuwa.module.speak.view.ParentSpeakWidget;
import com.alvetro.niuwa.module.speak.view.SpeakViewWidget;
import com.alvetro.niuwa.services.SystemMsgService;
import com.alvetro.niuwa.watchers.HomeKeyWatcher;
import com.nineoldandroids.animation.ObjectAnimator;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ParentSpeakActivity extends BaseActivity implements View.OnClickListener, OnErrorClickListener, OnCourseExitFragment.OnExitCallback, FlashCardInterface, ChiShenRecorderWrapper.CallBack, MaskListener, SpeakView, ParentSpeakWidget.CallBack, HomeKeyWatcher.HomeKeyListener {
    public static final String TAG = ParentSpeakActivity.class.getSimpleName();
    private static final String KEY_TEMPLATE = "key_template";
    /**
     * Base delay in milliseconds for many steps: progress polling ticks every 200 ms, mask views
     * and auto record fire at 200 + 100 = 300 ms, and countdown ticks use 200 * 5 = 1000 ms.
     */
    private static final int REFRESH_DELAY = 200;
    /**
     * Fallback delay set in startPlay: 6000 ms after card playback begins,
     * MSG_ADD_SPEAK_VIEW_DELAY makes autoShowRecord attach the speak overlay if nothing has
     * attached it yet.
     */
    private static final long AUTO_RECORD_DELAY_CARD = 6 * 1000;
    /**
     * Message codes below are the `what` values handled by CustomHandler.dispatchMessage; each
     * code has exactly one case there, and any other value is passed to the default Handler
     * dispatch.
     */
    private static final int MSG_START_RECORD = 4098;
    private static final int MSG_STOP_RECORD = 4099;
    private static final int MSG_UPDATE_PROGRESS = 4100;
    private static final int MSG_START_PLAY_VIDEO = 4102;
    private static final int MSG_PLAY_AUDIO_RECORD = 4103;
    private static final int MSG_ADD_MASK_VIEW= 4104;
    private static final int MSG_RESTORE_SPEAK_VIEW = 4105;
    private static final int MSG_REMOVE_ALL_MASK_VIEW = 4106;
    private static final int MSG_ENABLE_PLAY = 4107;
    private static final int MSG_DO_AFTER_SCORE_SOUND_PLAY = 4108;
    private static final int MSG_SHOW_COUNT_DOWN_DIALOG = 4109;
    private static final int MSG_AUTO_RECORD = 4110;
    private static final int MSG_ADD_SPEAK_VIEW_DELAY = 4111;
    /**
     * Starting value for mCounter, so the countdown shows 3, 2 and 1, one second apart, before
     * MSG_START_PLAY_VIDEO is sent.
     */
    private static final int COUNT_DOWN_NUM = 3;
    /**
     * Filled only on the restore path in updateView, from the saved template's sentences, and used
     * for the page label and the first old score.
     */
    public ArrayList<SpeakModelTemplate.VideoSentence> mSentence = new ArrayList<SpeakModelTemplate.VideoSentence>();
    public ParentSpeakPresenter mSpeakPresenter;
    /**
     * Mirrors the last onWindowFocusChanged value; MSG_START_PLAY_VIDEO keeps re-queuing itself
     * until this is true, and score feedback sounds play only while it is true.
     */
    boolean hasFocus = false;
    /**
     * Returning false lets touches continue to the view's normal handling.
     */
    View.OnTouchListener canTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return false;
        }
    };
    /**
     * Returning true consumes every touch, so a view using this listener ignores taps.
     */
    View.OnTouchListener mNoTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return true;
        }
    };
    private int countingSoundId;
    /**
     * Read from the "cancel_cd" intent extra; when true, showCountDownPage skips the dialog and
     * starts playback at once.
     */
    private boolean mCancelCd;
    private TextView mCountDownTv;
    private Dialog mCountDownDlg;
    /**
     * Remaining countdown steps; each MSG_SHOW_COUNT_DOWN_DIALOG tick shows the value and then
     * decrements it, and the tick at zero or below ends the countdown.
     */
    private int mCounter;
    private HomeKeyWatcher mHomeKeyWatcher;
    /**
     * Set to true on every addSpeakView call and not reset in this class, so the six-second
     * fallback in autoShowRecord adds the overlay at most once after the first attach.
     */
    private boolean mHasAddedSpeakView;
    private ImageButton mBackBtn;
    private SpeakModelTemplate mTemplate;
    private String mSubTaskID;
    private String mCourseId;
    private String resourceId;
    private ProgressDialogFragment mProgressDialogFragment;
    private FlashCardPresenter mFlashCardPresenter;
    private NoScrollViewPager mFlashCardViewPager;
    private ParentSpeakAdapter mFlashCardAdapter;
    private FrameLayout mFlashCardMaskView;
    private TextView mPageNum;
    private TextView mOldScore;
    private SuperView mSuperView;
    /**
     * Zero-based index of the visible card, used as the key into mFlashCardPlayList, the adapter,
     * the presenter's score and audio lists, and the exit report; only onClickNextBtn advances it.
     */
    private int currentPageIndex = 0;
    /**
     * Not read or written anywhere in this class.
     */
    private int lastPosIndex = 0;
    private CaptionsView mNormalCaptionsView, mCaptionsView;
    private TextView mEvaluateScoreTips;
    private ChiShenRecorderWrapper mChiShenRecorder;
    /**
     * Target .wav path of the current recording, set as a side effect of getEvluateStr and later
     * handed to the presenter in onStopEvluate and onEndOfSpeech.
     */
    private String mAudioSavePath;
    private RelativeLayout mContainer;
    private ArrayList<SpeakCardModelTemplete.SpeakSentence> mSpeakSentences;
    private SpeakCardModelTemplete mSpeakCardModelTemplete;
    private List<FlashCardModel> mFlashCardPlayList;
    private SubCourseTicket mTaskTicket;
    private McPcSubTaskTicket mcPcSubTaskTicket;
    /**
     * Pixel height from R.dimen.rate_bar_height, passed to the speak widget each time it is
     * attached.
     */
    private int mTotalHeight;
    private CustomHandler mCustomHandler;
    private int mGreatSoundId;
    private int mExcellentSoundId;
    private int mGoodJobSoundId;
    private int mTryAgainSoundId;
    private int mRecordSoundId;
    private int mPerfectSoundId;
    private boolean mIsRedownload;
    private boolean mShowScore;
    /**
     * Set by onFinishSubTask; once true, onBackPressed exits directly through performExit instead
     * of showing the exit confirmation.
     */
    private boolean mIsCourseFinished;
    private IntentFilter mScreenFilter;
    private ScreenStateReceiver mScreenBroadcastReceiver;
    /**
     * Owned by this activity: created in initSoundPool during onCreate and released in
     * performExit.
     */
    private SoundPlayer mSoundPool;
    private ParentSpeakWidget mSpeakViewWidget;
    private boolean needRedownload = false;
    /**
     * Debounces taps: clickFlashCardItemToPlay ignores fast repeat clicks, and fragments reach the
     * same instance through getClickManager.
     */
    private ClickManager mClickManager = new ClickManager();

    /**
     * Loads every effect once and keeps the returned ids; getSoundByScore and getDelayTimeBySound
     * compare a score's sound against these ids, so they must be loaded before any score arrives.
     */
    private void initSoundPool() {
        mSoundPool = new SoundPlayer(this);
        countingSoundId = mSoundPool.loadSound(R.raw.sound_counting); // 倒计时音效
        mTryAgainSoundId = mSoundPool.loadSound(R.raw.try_again);
        mExcellentSoundId = mSoundPool.loadSound(R.raw.excellent);
        mGoodJobSoundId = mSoundPool.loadSound(R.raw.good_job);
        mGreatSoundId = mSoundPool.loadSound(R.raw.great);
        mPerfectSoundId = mSoundPool.loadSound(R.raw.perfect);
        mRecordSoundId = mSoundPool.loadSound(R.raw.sound_comein);
    }

    /**
     * The null check covers calls made before initSoundPool has run.
     */
    private void playSound(int soundId) {
        if (mSoundPool != null) {
            mSoundPool.playSound(soundId);
        }
    }

    /**
     * Called only from performExit, after pending handler messages are cleared, so no queued
     * message can try to play sounds after the release.
     */
    private void releaseSoundPool() {
        if (mSoundPool != null) {
            mSoundPool.release();
        }
    }

    /**
     * Setup order matters: sounds, the home-key watcher, the recorder and the handler must exist
     * before initUI runs, because the views and presenters created there call back into them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SystemUtils.enableFullScreen(this);
        mTotalHeight = getResources().getDimensionPixelOffset(R.dimen.rate_bar_height);
        initSoundPool();
        addHomeKeyWatcher();
        // Built with the application context; its callbacks (onStarted, onRun, onError,
        // onInitFailed) land in this activity until onDestroy removes them.
        mChiShenRecorder = new ChiShenRecorderWrapper(getApplicationContext());
        mChiShenRecorder.setCallBack(this);
        mCustomHandler = new CustomHandler(this);
        mSpeakPresenter = new ParentSpeakPresenter(this);
        // The presenter and handler are created before either branch because initUI and updateView
        // use them. A restored template without data shows the exit confirmation instead of the
        // page; a restored state without a template is rebuilt from the intent.
        if (savedInstanceState != null && savedInstanceState.getParcelable(KEY_TEMPLATE) != null) {
            mTemplate = (SpeakModelTemplate) savedInstanceState.getParcelable(KEY_TEMPLATE);
            if (mTemplate != null && mTemplate.data != null) {
                initUI();
                updateView();
            } else {
                onBackPressed();
            }
        } else {
            // Intent extras are read before initUI because initUI passes mSubTaskID and resourceId
            // to FlashCardPresenter; mCancelCd and mShowScore control the countdown and the score
            // label later.
            if (getIntent() != null && getIntent().getExtras() != null) {
                resourceId = getIntent().getExtras().getString("rid");
                mSubTaskID = getIntent().getExtras().getString("subtask_id");
                mCourseId = getIntent().getExtras().getString("course_id");
                mTaskTicket = getIntent().getParcelableExtra("PARAM_COURSE_TICKET");
                mcPcSubTaskTicket = (McPcSubTaskTicket) getIntent().getSerializableExtra("mc_pc_sub_task_ticket");
                mCancelCd = getIntent().getBooleanExtra("cancel_cd", false);
                mShowScore = getIntent().getBooleanExtra("show_score", false);
                initUI();
            } else {
                // With no extras, the session cannot start; because mIsCourseFinished is still
                // false here, onBackPressed shows the exit confirmation rather than finishing.
                onBackPressed();
            }
        }

    }

    /**
     * Returns the ticket read from the "mc_pc_sub_task_ticket" extra; it is null when the activity
     * was started without it or was rebuilt from saved state.
     */
    public McPcSubTaskTicket getSubTaskTicket() {
        return mcPcSubTaskTicket;
    }

    /**
     * Only mTemplate is saved; when it is null, the recreated activity finds no parcelable under
     * KEY_TEMPLATE and rebuilds itself from the intent in onCreate.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(KEY_TEMPLATE, mTemplate);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onRestoreInstanceState(savedInstanceState, persistentState);
    }

    /**
     * Returns false before the speak widget has been created, so MSG_ADD_MASK_VIEW skips hiding
     * the next button in that case.
     */
    private boolean isNextBtnVisible() {
        if (mSpeakViewWidget != null) {
            return mSpeakViewWidget.isNextBtnVisible();
        }
        return false;
    }

    public void hideNextBtn() {
        if (mSpeakViewWidget != null) {
            mSpeakViewWidget.hideNextBtn();
        }
    }

    /**
     * Unless the course is finished, leaving requires confirmation in OnCourseExitFragment, which
     * reports back through the confirmExit and cancel methods of OnExitCallback implemented here.
     */
    @Override
    public void onBackPressed() {
        if (!mIsCourseFinished) {
            OnCourseExitFragment fragment = OnCourseExitFragment.findOrCreateFragment(getSupportFragmentManager());
            fragment.show(getSupportFragmentManager());
        } else {
            performExit();
        }
    }

    /**
     * Tears down in order: the screen receiver is unregistered, and an exception is swallowed if
     * it was never registered. All handler messages are then dropped, so countdown, auto record or
     * progress ticks cannot run after finish. Sounds are released and the presenter is told before
     * the activity finishes with a slide-out animation.
     */
    private void performExit() {
        if (mScreenBroadcastReceiver != null) {
            try {
                unregisterReceiver(mScreenBroadcastReceiver);
            } catch (Exception e1) {
            }
        }
        mCustomHandler.removeCallbacksAndMessages(null);
        releaseSoundPool();
        mSpeakPresenter.onBackPressed();
        finish();
        overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
    }

    /**
     * Recorder callbacks are detached first, so results that arrive while TaskExecutor releases
     * the recorder off the UI thread are not delivered to this destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mSpeakPresenter != null) {
            mSpeakPresenter.onDestroy();
        }
        if (mFlashCardPresenter != null) {
            mFlashCardPresenter.unRegisterMediaPlayService();
        }
        if (mChiShenRecorder != null) {
            mChiShenRecorder.removeCallBack();
        }
        stopHomeKeyWatcher();
        TaskExecutor.getInstance().executeShort(new Runnable() {
            @Override
            public void run() {
                if (mChiShenRecorder != null) {
                    mChiShenRecorder.releaseRes();
                }
            }
        });

    }

    /**
     * Builds the page in a hidden state: the card container, page number, old score and back
     * button stay invisible until startPlay or MSG_START_PLAY_VIDEO reveal them.
     * FlashCardPresenter is configured for the parent-speak type and reports back through
     * FlashCardViewListener. The pager is non-scrollable, so only setCurrentItem in onClickNextBtn
     * changes pages.
     */
    private void initUI() {
        setContentView(R.layout.activity_parent_speak);
        mSuperView = (SuperView) findViewById(R.id.superview);
        mSuperView.showErrorTopBar();
        mContainer = (RelativeLayout) findViewById(R.id.container);
        mContainer.setVisibility(View.INVISIBLE);
        mSuperView.hideAll();
        mSuperView.setOnErrorClickListener(this);
        mPageNum = (TextView) findViewById(R.id.pageNum);
        mPageNum.setVisibility(View.GONE);
        mOldScore = (TextView) findViewById(R.id.old_score_txt);
        mOldScore.setVisibility(View.GONE);
        mBackBtn = (ImageButton) findViewById(R.id.top_back_btn);
        mBackBtn.setVisibility(View.GONE);
        mBackBtn.setOnClickListener(this);
        mProgressDialogFragment = ProgressDialogFragment.getInstance(getSupportFragmentManager());
        mFlashCardPresenter = new FlashCardPresenter(new FlashCardViewListener(), this);
        mFlashCardPresenter.setType(FlashCardPresenter.TYPE_PARENT_SPEAK);
        mFlashCardPresenter.setSpeakView(this);
        mFlashCardPresenter.setSubTaskId(mSubTaskID);
        mFlashCardPresenter.setRid(resourceId);
        mFlashCardViewPager = (NoScrollViewPager) findViewById(R.id.flashcard_container);
        mFlashCardViewPager.setVisibility(View.VISIBLE);
        mFlashCardPresenter.registerMediaPlayService();
        mFlashCardViewPager.setNoScroll(true);
        mFlashCardAdapter = new ParentSpeakAdapter(getSupportFragmentManager());
        mFlashCardAdapter.setNeedBottomBarPlaceHolder(false);
        mFlashCardAdapter.setBgColorId(R.color.speak_color);
        mFlashCardAdapter.setFlashCard(false);
        mFlashCardViewPager.setAdapter(mFlashCardAdapter);
        mFlashCardMaskView = (FrameLayout) findViewById(R.id.flashcard_maskview);
        mEvaluateScoreTips = (TextView) findViewById(R.id.evaluate_score_tips);
        registerScreenIntentFilter();
    }


    /**
     * Listens for screen off and on; screen off leads to pauseAll through ScreenStateReceiver. A
     * registration failure is logged and the session continues without it.
     */
    private void registerScreenIntentFilter() {
        mScreenFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        mScreenFilter.addAction(Intent.ACTION_SCREEN_ON);
        mScreenBroadcastReceiver = new ParentSpeakActivity.ScreenStateReceiver(this);
        try {
            registerReceiver(mScreenBroadcastReceiver, mScreenFilter);
        } catch (Exception e) {
            CrashReporter.logException(e);
        }
    }

    /**
     * Only the top back button is wired to this listener, and it goes through the same
     * confirmation path as the hardware back key.
     */
    @Override
    public void onClick(View v) {
        final int id = v.getId();
        switch (id) {
            case R.id.top_back_btn:
                onBackPressed();
                break;
        }
    }

    /**
     * Acts as a toggle for the current page's recording: if it is playing, playback stops and the
     * progress bar returns to zero, otherwise playback of that page's recording starts. It runs
     * from MSG_PLAY_AUDIO_RECORD.
     */
    private void playRecordByXunFeiKeDa() {
        if (mSpeakPresenter != null) {
            if (mSpeakPresenter.isRecordPlaying()) {
                stopPlayAudioRecordAndResetProgress();
            } else {
                mSpeakPresenter.onStartPlayRecord(currentPageIndex);
            }
        }
    }

    /**
     * With a course ticket, the merged audio is uploaded for that course and task, and the result
     * arrives through the onUpLoad callbacks; without a ticket, the sub task is finished at once,
     * which also closes the activity.
     */
    private void executeUpload() {
        if (mTaskTicket != null) {
            mSpeakPresenter.updateMergeAudio(mTaskTicket.getCourseId(), mTaskTicket.getTaskId());
        } else {
            onFinishSubTask();
        }
    }


    /**
     * Volume keys are consumed here and routed to AudioFocusHelper, which is initialized on every
     * press; all other keys fall back to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = true;
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            AudioFocusHelper.getInstance().initialize(AppContext.getContext());
            switch (keyCode) {
                case KeyEvent.KEYCODE_VOLUME_UP:
                    // Raise volume
                    AudioFocusHelper.getInstance().raiseVolume();
                    return handled;
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                    // Lower volume
                    AudioFocusHelper.getInstance().lowerVolume();
                    return handled;
            }
        }
        handled = super.onKeyDown(keyCode, event);
        return handled;
    }

    @Override
    public FragmentManager getFragmentMgr() {
        return getSupportFragmentManager();
    }

    @Override
    public void onRecordPlayStart(int index) {
        if (mSpeakViewWidget != null) {
            mSpeakViewWidget.updatePlayStatusIv(R.drawable.avatar_stop_button_bg);
        }
    }

    /**
     * Sets the bar maximum to the recording's duration and starts the MSG_UPDATE_PROGRESS loop,
     * which reschedules itself every 200 ms until it is removed.
     */
    @Override
    public void onRecordPlayPrepared(int index) {
        if (mSpeakViewWidget != null) {
            mSpeakViewWidget.setMax(mSpeakPresenter.getRecordDuration());
            mSpeakViewWidget.updatePlayStatusIv(R.drawable.avatar_stop_button_bg);
        }
        mCustomHandler.sendEmptyMessage(MSG_UPDATE_PROGRESS);
    }

    /**
     * Stops the polling loop, shows the bar at full duration, and resets it to zero 200 ms later,
     * so a completed play is visible briefly before the bar clears.
     */
    @Override
    public void onRecordPlayComplete(int index) {
        if (mCustomHandler.hasMessages(MSG_UPDATE_PROGRESS)) {
            mCustomHandler.removeMessages(MSG_UPDATE_PROGRESS);
        }
        if (mSpeakViewWidget != null) {
            mSpeakViewWidget.setProgress(mSpeakPresenter.getRecordDuration());
            mSpeakViewWidget.updatePlayStatusIv(R.drawable.avatar_play_button_bg);
        }
        mContainer.postDelayed(new Runnable() {
            @Override
            public void run() {
                mSpeakViewWidget.setProgress(0);
            }
        }, REFRESH_DELAY);
    }

    /**
     * Scores are kept as strings keyed by page index; this one stores the processed score shown to
     * the user, while putRealScore stores the raw overall value from the recorder.
     */
    private void putScore(int index, int score) {
        String str = String.valueOf(score);
        mSpeakPresenter.putScores(str, index);
    }

    private void putRealScore(int index, int score) {
        String str = String.valueOf(score);
        mSpeakPresenter.putRealScores(str, index);
    }

    @Override
    public void onRecordPlayError(int index) {
        if (mSpeakViewWidget != null) {
            mSpeakViewWidget.updatePlayStatusIv(R.drawable.nicon_speak_play);
        }
    }

    @Override
    public void onRecordPlayStop(int index) {
        if (mSpeakViewWidget != null) {
            mSpeakViewWidget.updatePlayStatusIv(R.drawable.avatar_play_button_bg);
        }
    }

    /**
     * Starting a recording stops any video playback through the presenter, so the two do not
     * overlap.
     */
    @Override
    public void onAudioRecordStart() {
        mSpeakPresenter.onStopPlayVideo(true);
    }

    @Override
    public void onAudioRecordCancel(int index) {

    }

    @Override
    public void cancelCurrentAudioRecord() {

    }

    @Override
    public void onAudioRecordStop() {

    }

    /**
     * Captions appear only for a sentence without an audiourl; sentences that already have a
     * recording get none.
     */
    @Override
    public void onVideoPlayPrepared() {
        if (!hasVideoRecorded()) {
            addCaptionsView();
        }
    }

    @Override
    public void onVideoPlayComplete() {
        removeCaptionView();
    }

    /**
     * Finds the caption view by its id with a linear scan of the container's children; returns the
     * first match or null.
     */
    public CaptionsView getCaptionView() {
        for (int i = 0; i < mContainer.getChildCount(); i++) {
            View childView = mContainer.getChildAt(i);
            if (childView.getId() == R.id.color_captions_view) {
                return (CaptionsView) childView;
            }
        }
        return null;
    }

    @Override
    public void onVideoPlayPaused() {

    }

    /**
     * Removal is posted to mCustomHandler, which was created on the UI thread in onCreate, so the
     * view change runs on that thread even if this callback does not.
     */
    @Override
    public void onVideoCheckPause() {
        mCustomHandler.post(new Runnable() {
            @Override
            public void run() {
                removeCaptionView();
            }
        });
    }

    public void removeCaptionView() {
        if (getCaptionView() != null) {
            mContainer.removeView(getCaptionView());
        }
    }

    /**
     * On resume, captions are re-added or refreshed and the speak and score overlays hidden, so
     * they do not cover the playing content.
     */
    @Override
    public void onVideoPlayResume() {
        addCaptionsView();
        hideSpeaViewAndScoreView();
    }

    @Override
    public void onVideoPlayError(int what) {

    }

    @Override
    public void onVideoSizeChanged(int width, int height) {

    }

    /**
     * The loading view is brought to the front so it covers the cards; nothing is shown once the
     * activity is finishing.
     */
    @Override
    public void onStartDownloadVideo() {
        if (!isFinishing()) {
            mSuperView.getLoadingView().bringToFront();
            mSuperView.showLoading();
        }
    }

    @Override
    public void onDownloadVideoProgress(int progress) {
    }

    @Override
    public void onDownloadVideoSuccess(String full_path) {

    }

    @Override
    public void onDownloadVideoFailed() {
    }

    @Override
    public void onUpLoadStart() {
        showLoadingProgress();
    }

    @Override
    public void onUpLoadProgress(int progress) {

    }

    /**
     * After a failed upload, the progress dialog is closed and the next button shown again, so the
     * user can trigger the final step once more.
     */
    @Override
    public void onUpLoadFailed() {
        SystemMsgService.show("上传失败");
        hideLoadingProgress();
        if (mSpeakViewWidget != null) {
            mSpeakViewWidget.showNextButton();
        }
    }

    /**
     * Copies the presenter's per-section scores into the McPc ticket, if there is one, and posts a
     * TicketEvent on RxBus carrying that ticket, which may be null.
     */
    @Override
    public void onUpLoadSucceed() {
        hideLoadingProgress();
        if (mcPcSubTaskTicket != null) {
            mcPcSubTaskTicket.setSectionScoreMap(mSpeakPresenter.getSectionCompleteTemplete());
        }
        RxBus.getInstance().post(new TicketEvent(4131, mcPcSubTaskTicket));
    }

    /**
     * Sets the finished flag before onBackPressed, so the call goes straight to performExit
     * without the confirmation dialog.
     */
    @Override
    public void onFinishSubTask() {
        mIsCourseFinished = true;
        onBackPressed();
    }

    /**
     * Shows the progress dialog unless it is already added and hidden at the same time.
     */
    @Override
    public void onEncodeStart() {
        if (mProgressDialogFragment != null && (!mProgressDialogFragment.isAdded() || !mProgressDialogFragment.isHidden())) {
            mProgressDialogFragment.showDialog(getSupportFragmentManager());
        }
    }

    /**
     * A non-clickable finish button marks this encode as the final submission, so upload follows.
     * Otherwise the progress dialog is closed, any ongoing recording is stopped 200 ms later, and
     * playback of the current page's recording is toggled.
     */
    @Override
    public void onEncodeEnd() {
        if (mSpeakViewWidget != null && !mSpeakViewWidget.isFinishBtnClickable()) {
            executeUpload();
        } else {
            if (mProgressDialogFragment != null && mProgressDialogFragment.isAdded()) {
                mProgressDialogFragment.dismissAllowingStateLoss();
            }
            if (mSpeakPresenter != null) {
                if (mSpeakPresenter.isAudioRecording()) {
                    mCustomHandler.sendEmptyMessageDelayed(MSG_STOP_RECORD, REFRESH_DELAY);
                }
                if (mSpeakPresenter.isRecordPlaying()) {
                    stopPlayAudioRecordAndResetProgress();
                } else {
                    mSpeakPresenter.onStartPlayRecord(currentPageIndex);
                }
            }
        }
    }

    /**
     * Closes the progress dialog and shows the record-failed message; the session itself stays
     * open.
     */
    @Override
    public void onEncodePermissionError() {
        if (mProgressDialogFragment != null && mProgressDialogFragment.isAdded()) {
            mProgressDialogFragment.dismissAllowingStateLoss();
        }
        SystemMsgService.showResource(R.string.record_failed);
    }

    @Override
    public void calculateGrade() {

    }

    /**
     * Starts the session view: the status overlay is cleared and the countdown begins, unless the
     * activity is finishing. Each SpeakSentence's _id, audiourl and score are copied into a
     * VideoSentence in the same order, so with 3 sentences, page 2 of the presenter maps to
     * sentence 2. Without sentences, the presenter's container is left uninitialized.
     */
    @Override
    public void initSpeachVp(SpeakCardModelTemplete speakCardModelTemplete) {
        mSuperView.hideAll();
        if (!isFinishing()) {
            showCountDownPage();
        } else {
            mContainer.setVisibility(View.VISIBLE);
        }
        if (speakCardModelTemplete.hasSentences()) {
            mSpeakCardModelTemplete = speakCardModelTemplete;
            mSpeakSentences = speakCardModelTemplete.data.sentences;
            ArrayList<SpeakModelTemplate.VideoSentence> sentencess = new ArrayList<SpeakModelTemplate.VideoSentence>();
            for (SpeakCardModelTemplete.SpeakSentence s : mSpeakSentences) {
                SpeakModelTemplate.VideoSentence vs = new SpeakModelTemplate.VideoSentence();
                vs._id = s._id;
                vs.audiourl = s.audiourl;
                vs.score = s.score;
                sentencess.add(vs);
            }
            mSpeakPresenter.initContainer(sentencess);
        }
    }

    /**
     * Attaches the speak overlay, and if the current page has no valid recording yet, queues an
     * automatic recording start 300 ms later.
     */
    @Override
    public void onStartVideoRecord() {
        addSpeakView();
        if (!mSpeakPresenter.validAudioExist(currentPageIndex) && mCustomHandler != null) {
            mCustomHandler.sendEmptyMessageDelayed(MSG_AUTO_RECORD, REFRESH_DELAY+100);
        }
    }

    /**
     * Reached from MSG_REMOVE_ALL_MASK_VIEW, which then goes on to re-enable card playback.
     */
    private void removeAllMaskView() {
        removeSpeakView();
        removeScoreView();
        hideNextBtn();
    }

    private void removeSpeakView() {
        if (mContainer != null && hasAddSpeakView()) {
            mContainer.removeView(getSpeakView());
        }
    }

    /**
     * The flag is set on the calling thread at once, while the widget work runs on the UI thread.
     * The widget is created once and reused for every page, its record icon reflects whether the
     * page already has valid audio, and the actual attach happens through addMaskView 300 ms
     * later.
     */
    public void addSpeakView() {
        mHasAddedSpeakView = true;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mSpeakViewWidget == null) {
                    mSpeakViewWidget = createSpeakViewWidget();
                }
                mSpeakViewWidget.setTotalHeight(mTotalHeight);
                mSpeakViewWidget.setVisibility(View.VISIBLE);
                mSpeakViewWidget.setCallBack(ParentSpeakActivity.this);
                if (mSpeakPresenter != null) {
                    mSpeakViewWidget.changeRecordIconByRecordStatus(mSpeakPresenter.validAudioExist(currentPageIndex));
                }
                mSpeakViewWidget.addOnGlobalLayoutListener();
                addMaskView(mSpeakViewWidget, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT), false);
            }
        });
    }

    /**
     * Protected factory, so a subclass can supply a different ParentSpeakWidget.
     */
    protected ParentSpeakWidget createSpeakViewWidget() {
        return new ParentSpeakWidget(this);
    }

    /**
     * Runs from MSG_ADD_SPEAK_VIEW_DELAY six seconds after startPlay and adds the overlay only if
     * card playback has not already done so.
     */
    private void autoShowRecord() {
        if (!mHasAddedSpeakView) {
            addSpeakView();
        }
    }

    @Override
    public void playFlashCard(SimpleMediaPlayer mSimpleMediaPlayer, String path) {
        mSimpleMediaPlayer.start(path);
    }

    /**
     * Triggered when the screen turns off: an ongoing recording is stopped after 200 ms, and
     * recording playback is stopped along with its progress bar.
     */
    private void pauseAll() {
        if (mSpeakPresenter != null) {
            if (mSpeakPresenter.isAudioRecording()) {
                mCustomHandler.sendEmptyMessageDelayed(MSG_STOP_RECORD, REFRESH_DELAY);
            }
            stopVideoAudioPlay(true);
        }
    }

    /**
     * Restore path only: the presenter gets the saved sentences, and the labels start on page one.
     * With 5 sentences whose first score is "80", the page label reads "1/5" and the old score
     * reads "80分"; with none, the score is blank.
     */
    private void updateView() {
        mSpeakPresenter.initContainer(mTemplate.data.sentences);

        mSentence = mTemplate.data.sentences;
        mPageNum.setText("1/" + mSentence.size());
        if (mSentence.size() > 0) {
            mOldScore.setText(mSentence.get(0).score + "分");
        } else {
            mOldScore.setText("");
        }
    }


    /**
     * Creates the caption view once, with the id that getCaptionView searches for, placed 10 dp
     * above the bottom and centered; later calls only replace its texts. Any exception, such as a
     * missing template or an index past the end, is swallowed and no captions are shown.
     */
    private void addCaptionsView() {
        try {
            SpeakModelTemplate.VideoSentence videoSentence = mTemplate.data.sentences.get(currentPageIndex);
            if (getCaptionView() == null) {
                mCaptionsView = new CaptionsView(this);
                mCaptionsView.setId(R.id.color_captions_view);
                mCaptionsView.updateWithColorStyle();
                mCaptionsView.setEngTxt(videoSentence.et);
                mCaptionsView.setChineseTxt(videoSentence.ct);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.bottomMargin = DensityUtil.dp2px(10f);
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                mContainer.addView(mCaptionsView, params);
            } else {
                getCaptionView().setEngTxt(videoSentence.et);
                getCaptionView().setChineseTxt(videoSentence.ct);
            }
        } catch (Exception e) {
        }
    }


    /**
     * Returns a caption view for the current card's word and cword, created once, cached in
     * mNormalCaptionsView and placed 150 dp above the bottom; it returns null if the play list is
     * missing or too short.
     */
    private CaptionsView getNormaCaptionslView() {
        try {
            FlashCardModel flashCardModel = mFlashCardPlayList.get(currentPageIndex);
            String englishTxt = flashCardModel.word;
            String chineseTxt = flashCardModel.cword;
            if (mNormalCaptionsView == null) {
                mNormalCaptionsView = new CaptionsView(this);
                mNormalCaptionsView.updateNormalColorStyle();
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.bottomMargin = DensityUtil.dp2px(150f);
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                mContainer.addView(mNormalCaptionsView, params);
            }
            mNormalCaptionsView.setEngTxt(englishTxt);
            mNormalCaptionsView.setChineseTxt(chineseTxt);
            return mNormalCaptionsView;
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Returns the current page's stored score string from the speak-card template, or null when
     * the template or page is missing.
     */
    private String getScore() {
        try {
            SpeakCardModelTemplete.SpeakSentence speakSentence = mSpeakCardModelTemplete.data.sentences.get(currentPageIndex);
            return speakSentence.score;
        } catch (Exception e) {
        }
        return null;
    }

    private void justSetVideoSourceButNotPrepare() {
        KeyValueCache.getInstance().get(mTemplate.data._id);

    }

    /**
     * True only when the current sentence has a non-empty audiourl; a missing template or an
     * out-of-range index counts as not recorded.
     */
    private boolean hasVideoRecorded() {
        try {
            SpeakModelTemplate.VideoSentence videoSentence = mTemplate.data.sentences.get(currentPageIndex);
            if (!TextUtils.isEmpty(videoSentence.audiourl)) {
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Returns false in every case, so the checks that use it depend only on the presenter's
     * validAudioExist.
     */
    private boolean hasFlashCardRecorded() {
        return false;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Immersive mode is re-applied on every resume, and the presenter resumes its own playback
     * state.
     */
    @Override
    protected void onResume() {
        super.onResume();
        SystemUtils.applyImmersiveMode(this);
        if (mSpeakPresenter != null) {
            mSpeakPresenter.onResume();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mSpeakPresenter != null) {
            mSpeakPresenter.onPause();
        }
    }

    /**
     * The exit report is sent before performExit, while currentPageIndex still names the step the
     * user left on.
     */
    @Override
    public void confirmExit() {
        sendCourseTaskExitReport();
        performExit();
    }

    /**
     * Sent only when there is a course ticket; Step is the zero-based page index, so leaving on
     * the first card reports 0.
     */
    public void sendCourseTaskExitReport() {
        if (mTaskTicket != null) {
            Map<String, Object> map = new HashMap<>();
            map.put("ID", mTaskTicket.getTaskId());
            map.put("Position", mTaskTicket.getTaskPostion());
            map.put("Type", mTaskTicket.getTaskType());
            map.put("Step", currentPageIndex);
            map.put("Time", "Null");
            AnalyticsTracker.getInstance().trackEvent("Sub Lesson Exit", map);
        }
    }

    @Override
    public void cancel() {

    }

    /**
     * Records focus for the countdown and sound checks, and re-applies immersive mode each time
     * the window regains focus.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        this.hasFocus = hasFocus;
        if (hasFocus) {
            SystemUtils.applyImmersiveMode(this);
        }
    }


    /**
     * Replaying the card is allowed only for a non-repeated tap when the speak widget exists, is
     * moved up, and is not waiting for its automatic recording. Before replay, recording playback
     * stops, and the overlays are hidden without being removed.
     */
    @Override
    public void clickFlashCardItemToPlay() {
        boolean flag = true;
        if (mClickManager.isFastClick() || !(mSpeakViewWidget != null && mSpeakViewWidget.isTranslateUp() && !mSpeakViewWidget.isWaitingRecord())) {
            flag = false;
        }
        if (flag) {
            stopPlayAudioRecordAndResetProgress();
            if (mFlashCardPresenter != null) {
                mFlashCardPresenter.play(currentPageIndex, true);
            }
            hideSpeaViewAndScoreView();
            showOldScoreText();
        }
    }

    /**
     * INVISIBLE keeps both views in the layout, so showSpeaViewAndScoreView can bring them back
     * without re-adding them.
     */
    public void hideSpeaViewAndScoreView() {
        if (mSpeakViewWidget != null) {
            mSpeakViewWidget.setVisibility(View.INVISIBLE);
        }
        View scoreView = getScoreView();
        if (scoreView != null) {
            scoreView.setVisibility(View.INVISIBLE);
        }
    }

    public void showSpeaViewAndScoreView() {
        if (mSpeakViewWidget != null) {
            mSpeakViewWidget.setVisibility(View.VISIBLE);
        }
        View scoreView = getScoreView();
        if (scoreView != null) {
            scoreView.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Scales every FlashCardFragment whose picture URL equals the model's pic; fragments are
     * matched by URL because the pager does not expose them by index.
     */
    @SuppressWarnings("unchecked")
    private void scaleItem(int index) {
        if (mFlashCardAdapter != null) {
            FlashCardModel model = mFlashCardAdapter.getDataModel(index);
            if (model != null) {
                FragmentManager fm = getSupportFragmentManager();
                List<Fragment> lists = fm.getFragments();
                for (Fragment fragment : lists) {
                    if (fragment != null && (fragment instanceof FlashCardFragment)) {
                        String picUrl = ((FlashCardFragment) fragment).getPicUrl();
                        if (picUrl != null && picUrl.equals(model.pic)) {
                            ((FlashCardFragment) fragment).doScale();
                        }
                    }
                }
            }
        }
    }

    private void stopVideoAudioPlay(boolean isNeedShowReplayBtn) {
        if (mSpeakPresenter.isRecordPlaying()) {
            stopPlayAudioRecordAndResetProgress();
        }
    }

    /**
     * The polling message is removed before the reset, so a pending tick cannot move the bar away
     * from zero after playback stops.
     */
    private void stopPlayAudioRecordAndResetProgress() {
        if (mCustomHandler.hasMessages(MSG_UPDATE_PROGRESS)) {
            mCustomHandler.removeMessages(MSG_UPDATE_PROGRESS);
        }
        mSpeakPresenter.onStopPlayRecord(currentPageIndex);
        if (mSpeakViewWidget != null) {
            mSpeakViewWidget.setProgress(0);
        }
    }

    private void showLoadingProgress() {
        if (mProgressDialogFragment != null && (!mProgressDialogFragment.isAdded() || !mProgressDialogFragment.isHidden())) {
            mProgressDialogFragment.showDialog(getSupportFragmentManager());
        }
    }

    private void hideLoadingProgress() {
        if (mProgressDialogFragment != null && mProgressDialogFragment.isAdded()) {
            mProgressDialogFragment.dismissAllowingStateLoss();
        }
    }

    /**
     * Reveals the cards and plays the current one; an exception is logged, but the six-second
     * fallback that attaches the speak overlay is still queued.
     */
    private void startPlay() {
        try {
            if (!isFinishing()) {
                mContainer.setVisibility(View.VISIBLE);
                if (mFlashCardPresenter != null) {
                    mFlashCardPresenter.play(currentPageIndex, true);
                }
            }
        } catch (Exception e) {
            CrashReporter.logException(e);
        }
        mCustomHandler.sendEmptyMessageDelayed(MSG_ADD_SPEAK_VIEW_DELAY, AUTO_RECORD_DELAY_CARD);
    }


    /**
     * The view is not attached here; it travels in a MaskViewEntry to MSG_ADD_MASK_VIEW 300 ms
     * later, where the container's current overlays decide what happens to it.
     */
    @Override
    public void addMaskView(View child, FrameLayout.LayoutParams fl, boolean removeScoreView) {
        MaskViewEntry obj = new MaskViewEntry(child, fl, removeScoreView);
        Message msg = mCustomHandler.obtainMessage(MSG_ADD_MASK_VIEW);
        msg.obj = obj;
        mCustomHandler.sendMessageDelayed(msg, REFRESH_DELAY + 100);
    }

    /**
     * Logs a play click for the card, ignoring failures, then collapses repeated taps into one
     * pending MSG_PLAY_AUDIO_RECORD, so rapid taps toggle playback only once.
     */
    @Override
    public void playRecordFile(String currentSaveAudioFilePath) {
        try {
            reportSublessonClick(mFlashCardPlayList.get(currentPageIndex)._id, "play");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mCustomHandler.hasMessages(MSG_PLAY_AUDIO_RECORD)) {
            mCustomHandler.removeMessages(MSG_PLAY_AUDIO_RECORD);
        }
        mCustomHandler.sendEmptyMessage(MSG_PLAY_AUDIO_RECORD);
    }

    /**
     * On a page that is not the last, the index advances, the pager moves, and the new card plays.
     * An existing score view is removed; if there is none, addScoreView tries to add one for the
     * new page. Going from index 1 of 5 to index 2 sets the label to "3/5". On the last page, the
     * course-done step runs instead.
     */
    @Override
    public void onClickNextBtn() {
        if (mSpeakPresenter != null) {
            mSpeakPresenter.onStopPlayRecord(currentPageIndex);
        }
        if (!isLastPage()) {
            try {
                reportSublessonClick(mFlashCardPlayList.get(currentPageIndex)._id, "next");
            } catch (Exception e) {
                e.printStackTrace();
            }
            currentPageIndex++;
            hideFlashCardMask();
            if (mSpeakPresenter != null) {
                mFlashCardViewPager.setCurrentItem(currentPageIndex);
                if (!hasFlashCardRecorded()) {
                    mFlashCardPresenter.play(currentPageIndex, true);
                } else {
                    addSpeakView();
                }
            }
            if (getScoreView() != null && !hasFlashCardRecorded()) {
                mContainer.removeView(getScoreView());
            } else {
                addScoreView();
            }
            if (!CollectionUtils.isEmpty(mFlashCardPlayList)) {
                mPageNum.setText((currentPageIndex + 1) + "/" + mFlashCardPlayList.size());
            }
            showOldScoreText();
            setUiHasBg();
        } else {
            doAfterCourseDone();
        }
    }

    private void reportSublessonClick(String id, String button) {
        Map<String, Object> map = new HashMap<>();
        map.put("ID", id);
        map.put("BUTTON", button);
        AnalyticsTracker.getInstance().trackEvent("Sublesson Click", map);
    }

    /**
     * The stored score string is parsed as an int; a missing widget, a missing score or
     * non-numeric text adds nothing.
     */
    private void addScoreView() {
        try {
            if (getScore() != null && mSpeakViewWidget != null) {
                mSpeakViewWidget.addScoreView(Integer.parseInt(getScore()), false);
            }
        } catch (Exception e) {
        }
    }

    /**
     * With a recording in progress, only the delayed stop is queued, and the upload is not started
     * here; otherwise the upload or finish step runs at once.
     */
    public void doAfterCourseDone() {
        if (mSpeakPresenter != null) {
            if (mSpeakPresenter.isRecordPlaying()) { // 停止播放
                stopPlayAudioRecordAndResetProgress();
            }
            if (mSpeakPresenter.isAudioRecording()) { // 停止录音，需要给录音时间
                mCustomHandler.sendEmptyMessageDelayed(MSG_STOP_RECORD, REFRESH_DELAY);
            } else {
                executeUpload();
            }
        }
    }

    /**
     * True when the index is the list's last position: with 4 cards, index 3. An empty list gives
     * size minus one = -1, so it is false, as it is for a null list.
     */
    @Override
    public boolean isLastPage() {
        try {
            if (currentPageIndex == mFlashCardPlayList.size() - 1) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Relies on mAudioSavePath having been set by getEvluateStr when this recording started.
     */
    @Override
    public void onStopEvluate() {
        mSpeakPresenter.addToAudioList(currentPageIndex, mAudioSavePath);
    }

    /**
     * Updates the record icon from the presenter's audio state, blocks another recording attempt,
     * and stores the processed score for the current page.
     */
    @Override
    public void onResult(int score, Result result) {
        if (mSpeakPresenter != null) {
            mSpeakViewWidget.changeRecordIconByRecordStatus(mSpeakPresenter.validAudioExist(currentPageIndex));
        }
        if (mSpeakViewWidget != null) {
            mSpeakViewWidget.disableRecordButton();
        }
        putScore(currentPageIndex, score);
    }

    @Override
    public void checkVideoPlay() {

    }

    @Override
    public void onEndOfOpenRecordUI() {

    }

    @Override
    public void onEndOfTranslateUI() {

    }

    @Override
    public void onEndOfShowPartOfRecordUI() {

    }

    /**
     * Java evaluates arguments left to right, so getEvluateStr runs first and sets mAudioSavePath
     * before the file name is read.
     */
    @Override
    public void startRecordByChiShen() {
        if (mChiShenRecorder != null) {
            mChiShenRecorder.startRecordByChiShen(getEvluateStr(), getSaveFileName()); // 录音触发
        }
    }

    @Override
    public void stopRecordByChiShen() {
        if (mChiShenRecorder != null) {
            mChiShenRecorder.stopRecordByChiShen(); //stop
        }
    }

    /**
     * Plays the start cue and stops any playback of an earlier recording, so it is not captured in
     * the new one.
     */
    @Override
    public void onStartRecord() {
        playSound(mRecordSoundId);
        stopVideoAudioPlay(false);
    }

    /**
     * Logs the redo click, lifts the score mask, and then applies the same gate as tapping the
     * card, so a retry can be refused while auto record is pending.
     */
    @Override
    public void onRetryClick() {
        try {
            reportSublessonClick(mFlashCardPlayList.get(currentPageIndex)._id, "redo");
        } catch (Exception e) {
            e.printStackTrace();
        }
        hideFlashCardMask();
        clickFlashCardItemToPlay();
    }

    /**
     * Runs through the handler, so score-view removal and next-button hiding happen on the UI
     * thread when speech begins.
     */
    @Override
    public void onBiginOfSpeech() {
        mCustomHandler.sendEmptyMessage(MSG_RESTORE_SPEAK_VIEW);

    }

    /**
     * The back button stays disabled for the whole score animation; onEndOfProgressAnim enables it
     * again.
     */
    @Override
    public void onStartProgressAnim() {
        onShowScore();
        if (mBackBtn != null) {
            mBackBtn.setEnabled(false);
        }
    }

    /**
     * Covers the card with the mask, blocks card playback and hides its word, and clears the tips
     * and old-score labels so only the new result shows.
     */
    private void onShowScore() {
        // 显示MaskView
        showFlashCardMask();
        ParentSpeakItemFragment fragment = getCurrentFlashCardFragment();
        if (fragment != null) {
            fragment.disablePlayFlashCard();
            fragment.hideWordContainer();
        }
        if (mEvaluateScoreTips != null) {
            mEvaluateScoreTips.setVisibility(View.GONE);
        }
        if (mOldScore != null) {
            mOldScore.setVisibility(View.GONE);
        }
    }

    /**
     * The feedback sound plays only when the window has focus, but both follow-up messages are
     * queued regardless. A score of 75 picks the great sound, so playback is re-enabled and the
     * widget's after-sound step runs 1000 ms later.
     */
    @Override
    public void onEndOfProgressAnim(int scoreNum) {
        if (mBackBtn != null) {
            mBackBtn.setEnabled(true);
        }
        int soundId = getSoundByScore(scoreNum);
        if (hasFocus) {
            playSound(soundId);
        }
        sendMessageEnablePlay(soundId);
        sendMessDoAfterPalyScoreSound(soundId);
    }

    /**
     * Any earlier pending message is removed, so only the latest score schedules the re-enable.
     */
    private void sendMessageEnablePlay(int soundId) {
        if (mCustomHandler.hasMessages(MSG_ENABLE_PLAY)) {
            mCustomHandler.removeMessages(MSG_ENABLE_PLAY);
        }
        mCustomHandler.sendEmptyMessageDelayed(MSG_ENABLE_PLAY, getDelayTimeBySound(soundId));
    }

    private void sendMessDoAfterPalyScoreSound(int soundId) {
        if (mCustomHandler.hasMessages(MSG_DO_AFTER_SCORE_SOUND_PLAY)) {
            mCustomHandler.removeMessages(MSG_DO_AFTER_SCORE_SOUND_PLAY);
        }
        mCustomHandler.sendEmptyMessageDelayed(MSG_DO_AFTER_SCORE_SOUND_PLAY, getDelayTimeBySound(soundId));
    }


    /**
     * Delay until playback is re-enabled after a feedback sound: try again waits 3000 ms, good job
     * 2000 ms, and any other sound, including perfect, 1000 ms.
     */
    private long getDelayTimeBySound(int soundId) {
        long delayMs = 1000;
        if (soundId == mTryAgainSoundId) {
            delayMs = 3 * 1000;
        } else if (soundId == mGoodJobSoundId) {
            delayMs = 2 * 1000;
        } else if (soundId == mGreatSoundId) {
            delayMs = 1000;
        } else if (soundId == mExcellentSoundId) {
            delayMs = 1000;
        }
        return delayMs;
    }

    private void enablePlayFlashCardOrVideo() {
        if (getCurrentFlashCardFragment() != null) {
            getCurrentFlashCardFragment().enablePlayFlashCard();
        }
    }

    @Override
    public ClickManager getClickManager() {
        return mClickManager;
    }

    /**
     * Ranges: below 60 gives try again, 60 to 69 good job, 70 to 79 great, 80 to 89 excellent, and
     * 90 or above perfect. So 59 gives try again, 60 gives good job, and 90 gives perfect.
     */
    private int getSoundByScore(int scoreNum) {
        if (scoreNum < 60) {
            return mTryAgainSoundId;
        } else if (scoreNum >= 60 && scoreNum < 70) {
            return mGoodJobSoundId;
        } else if (scoreNum >= 70 && scoreNum < 80) {
            return mGreatSoundId;
        } else if (scoreNum >= 80 && scoreNum < 90) {
            return mExcellentSoundId;
        }
        return mPerfectSoundId;
    }

    /**
     * As a side effect, sets mAudioSavePath to the default storage path plus "/<card id>.wav", for
     * example ".../abc.wav" for id "abc". Returns the card's word, null when the word is empty,
     * and "" when the lookup throws.
     */
    @Override
    public String getEvluateStr() {
        try {
            FlashCardModel model = mFlashCardAdapter.getDataModel(currentPageIndex);
            mAudioSavePath = ChiShenRecorderWrapper.DEFAULT_STORAGE_PATH + "/" + model._id + ".wav";
            if (model != null && !TextUtils.isEmpty(model.word)) {
                return model.word;
            }
            return null;
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * The card id used as the recorder's file name; it is "" when the play list is missing or too
     * short.
     */
    @Override
    public String getSaveFileName() {
        try {
            FlashCardModel flashCardModel = mFlashCardPlayList.get(currentPageIndex);
            return flashCardModel._id;
        } catch (Exception e) {
        }
        return "";
    }

    @Override
    public void onEndOfSpeech() {
        mSpeakPresenter.addToAudioList(currentPageIndex, mAudioSavePath);
    }

    public void removeScoreView() {
        if (hasAddScoreView()) {
            View scoreView = getScoreView();
            if (mContainer != null && scoreView != null) {
                mContainer.removeView(scoreView);
            }
        }
    }

    /**
     * A view can have only one parent, and ViewGroup.addView throws if the child already has one,
     * so the reused widget is detached from its old parent first.
     */
    public void addView(MaskViewEntry obj) {
        if (obj.view.getParent() != null) {
            ViewGroup viewGroup = (ViewGroup) obj.view.getParent();
            viewGroup.removeView(obj.view);
        }
        mContainer.addView(obj.view, obj.layoutParams);
    }

    /**
     * Scans the container for the child with the score_view id, returning the first match or null.
     */
    private View getScoreView() {
        for (int i = 0; i < mContainer.getChildCount(); i++) {
            View childAt = mContainer.getChildAt(i);
            if (childAt.getId() == R.id.score_view) {
                return childAt;
            }
        }
        return null;
    }

    /**
     * Matches by type: any child that is a SpeakViewWidget counts as the speak overlay.
     */
    private boolean hasAddSpeakView() {
        for (int i = 0; i < mContainer.getChildCount(); i++) {
            View child = mContainer.getChildAt(i);
            if (child instanceof SpeakViewWidget) {
                return true;
            }
        }
        return false;
    }

    private SpeakViewWidget getSpeakView() {
        for (int i = 0; i < mContainer.getChildCount(); i++) {
            View child = mContainer.getChildAt(i);
            if (child instanceof SpeakViewWidget) {
                return (SpeakViewWidget) child;
            }
        }
        return null;
    }

    private boolean hasAddScoreView() {
        for (int i = 0; i < mContainer.getChildCount(); i++) {
            View child = mContainer.getChildAt(i);
            if (child.getId() == R.id.score_view) {
                return true;
            }
        }
        return false;
    }

    /**
     * The refresh button on the error page repeats the card request, and a successful reply
     * arrives again through updateVPData.
     */
    @Override
    public void onRefreshButtonClick() {
        if (mFlashCardPresenter != null) {
            mFlashCardPresenter.doServerRequest();
        }
    }

    /**
     * Fades from opaque to transparent and back over 500 ms, half of one 1000 ms countdown tick.
     */
    public void showFadeAnimation(View view) {
        ObjectAnimator.ofFloat(view, "alpha", new float[]{1, 0, 1}).setDuration(500L).start();
    }

    @Override
    public void onErrorPageBackBtnClick() {
        onBackPressed();
    }

    /**
     * Looks up the pager's fragment for the current card by comparing its sentence id with the
     * model's _id; returns null when the model is missing, nothing matches, or the lookup throws.
     */
    public ParentSpeakItemFragment getCurrentFlashCardFragment() {
        try {
            FlashCardModel dataModel = mFlashCardAdapter.getDataModel(currentPageIndex);
            if (dataModel != null) {
                @SuppressWarnings("unchecked")
                List<Fragment> fragments = getSupportFragmentManager().getFragments();
                for (Fragment fragment : fragments) {
                    if (fragment != null && (fragment instanceof ParentSpeakItemFragment)) {
                        ParentSpeakItemFragment flashCardFragment = (ParentSpeakItemFragment) fragment;
                        String id = flashCardFragment.getSentenceId();
                        if (id != null && id.equals(dataModel._id)) {
                            return flashCardFragment;
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * When the current page already has valid audio, the mask, speak overlay and score view are
     * restored at once instead of waiting for playback.
     */
    public void prepareFlashCardLogic() {
        if (hasFlashCardRecorded() || mSpeakPresenter.validAudioExist(currentPageIndex)) {
            showFlashCardMask();
            addSpeakView();
            addScoreView();
        }
    }

    private void showFlashCardMask() {
        if (mFlashCardMaskView != null) {
            mFlashCardMaskView.setVisibility(View.VISIBLE);
        }
    }

    private void hideFlashCardMask() {
        if (mFlashCardMaskView != null) {
            mFlashCardMaskView.setVisibility(View.GONE);
        }
    }

    /**
     * Runs from MSG_AUTO_RECORD and toggles the widget's recording, which starts it when the
     * widget is idle.
     */
    private void autoRecord() {
        if (mSpeakViewWidget != null) {
            mSpeakViewWidget.toggleRecord();
        }
    }

    private void playCountDownAudioEffect() {
        if (mSoundPool != null) {
            mSoundPool.playSound(countingSoundId);
        }
    }

    /**
     * Recorder callbacks may arrive off the UI thread, so each one that touches views is moved
     * there with runOnUiThread.
     */
    @Override
    public void onStarted() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ParentSpeakActivity.this.onBiginOfSpeech();
            }
        });
    }

    @Override
    public void onStopped() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    @Override
    public void onData(byte[] data, int size) {

    }

    /**
     * The failure message is shown directly, and the score overlay and widget error state are set
     * on the UI thread.
     */
    @Override
    public void onError() {
        SystemMsgService.show(getApplicationContext().getString(R.string.record_failed));
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showRecordError();
            }
        });
    }

    /**
     * The JSON result is one of three kinds. A volume callback only moves the volume icon. A valid
     * result supplies the overall score, which is processed before display; the processed value is
     * stored with putScore, the raw value with putRealScore, and the recorder's wave file is
     * registered for the page. An error result shows the error state, plus a notice dialog for one
     * error id or the error text otherwise.
     */
    @Override
    public void onRun(final String result) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final RecordTemplete recordTemplete = JsonHelper.fromJson(result, RecordTemplete.class);
                if (recordTemplete.isVolumeCallBack()) { // 音量回调
                    if (mSpeakViewWidget != null) {
                        mSpeakViewWidget.changeVolumeIcon(recordTemplete.sound_intensity);
                    }
                } else if (!recordTemplete.isErrorResult()){
                    int realScore = recordTemplete.result.overall;
                    int score = recordTemplete.processScore(realScore);
                    if (mSpeakViewWidget != null) {
                        mSpeakViewWidget.changeVolumeIcon(0.0);
                        Result result = new Result();
                        result.content = recordTemplete.getRefTextString();
                        mSpeakViewWidget.onScoreAnswer(score, result);
                        onResult(score, result);
                        putRealScore(currentPageIndex, realScore);
                    }
                    if (mChiShenRecorder != null) {
                        mSpeakPresenter.addToAudioList(currentPageIndex, mChiShenRecorder.getWavePath());
                    }
                } else {
                    showRecordError();
                    if ("40092".equals(recordTemplete.errId)) {
                        NoticeDialogFragment noticeFragment = NoticeDialogFragment.getInstance(getSupportFragmentManager());
                        noticeFragment.show(getSupportFragmentManager());
                    } else {
                        SystemMsgService.show(recordTemplete.error);
                    }
                }
            }
        });
    }

    private void showRecordError() {
        onShowScore();
        if (mSpeakViewWidget != null) {
            mSpeakViewWidget.onError();
        }
    }

    /**
     * Shows a notice dialog with the recorder-init layout at 0.4 of its size and puts the widget
     * into its error state.
     */
    @Override
    public void onInitFailed() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                NoticeDialogFragment noticeFragment = NoticeDialogFragment.getInstance(getSupportFragmentManager(), R.layout.layout_chishen_init, 0.4);
                noticeFragment.show(getSupportFragmentManager());
                showRecordError();
            }
        });

    }

    /**
     * Leaving with the home key stops playback of the current recording and resets the progress
     * bar.
     */
    @Override
    public void onHomePressed() {
        if (mSpeakPresenter != null && mSpeakPresenter.isRecordPlaying()) {
            stopPlayAudioRecordAndResetProgress();
        }
    }

    @Override
    public void onHomeLongPressed() {
    }

    /**
     * Runs only when the "show_score" extra was true. The size check counts stored entries, not
     * the highest key: with scores stored for pages 0 and 1, page 2 shows an empty label.
     */
    private void showOldScoreText() {
        if (mShowScore) {
            mOldScore.setVisibility(View.VISIBLE);
            SparseArray<String> scores = mSpeakPresenter.getScores();
            if (scores != null && scores.size() > currentPageIndex) {
                String score = scores.get(currentPageIndex);
                if (!TextUtils.isEmpty(score)) {
                    mOldScore.setText(scores.get(currentPageIndex) + "分");
                } else {
                    mOldScore.setText("");
                }
            } else {
                mOldScore.setText("");
            }
        }
    }

    /**
     * A card with a non-empty clr gets the white back icon; an empty clr or an index past the list
     * end gets the normal icon.
     */
    private void setUiHasBg() {
        boolean hasBg = false;
        if (mFlashCardPlayList.size() > currentPageIndex) {
            FlashCardModel fc = mFlashCardPlayList.get(currentPageIndex);
            if (!TextUtils.isEmpty(fc.clr)) {
                hasBg = true;
            } else {
                hasBg = false;
            }
        }
        mBackBtn.setBackgroundResource(hasBg ? R.drawable.icon_back_white : R.drawable.nav_icon_back);
    }

    /**
     * Dismisses a dialog that is still showing and creates the dialog only once. It cannot be
     * canceled by back or an outside touch, so the countdown always runs to its end.
     */
    private Dialog getCountDownDlg() {
        if (mCountDownDlg != null && mCountDownDlg.isShowing()) {
            mCountDownDlg.dismiss();
        }
        if (mCountDownDlg == null) {
            mCountDownDlg = new Dialog(this, R.style.FullScreenDialog);
            View contentView = View.inflate(this, R.layout.layout_dialog_gray, null);
            mCountDownTv = (TextView) contentView.findViewById(R.id.count_down_num);
            mCountDownDlg.setContentView(contentView);
            mCountDownDlg.setCancelable(false);
            mCountDownDlg.setCanceledOnTouchOutside(false);
        }
        return mCountDownDlg;
    }

    /**
     * The counter is reset to 3 and the first tick is sent at once, so "3" appears immediately;
     * with the countdown canceled, playback starts directly.
     */
    private void showCountDownPage() {
        if (!mCancelCd) {
            mCountDownDlg = getCountDownDlg();
            mCountDownDlg.show();
            mCounter = COUNT_DOWN_NUM;
            mCustomHandler.sendEmptyMessage(MSG_SHOW_COUNT_DOWN_DIALOG);
        } else {
            mCustomHandler.sendEmptyMessage(MSG_START_PLAY_VIDEO);
        }
    }

    /**
     * Registered in onCreate and unregistered in onDestroy; home presses arrive in onHomePressed.
     */
    public void addHomeKeyWatcher() {
        mHomeKeyWatcher = new HomeKeyWatcher(this);
        mHomeKeyWatcher.setListener(this);
        mHomeKeyWatcher.register();
    }

    public void stopHomeKeyWatcher() {
        if (mHomeKeyWatcher != null) {
            mHomeKeyWatcher.unregister();
        }
    }

    /**
     * Receives FlashCardPresenter's view callbacks and turns them into activity actions; methods
     * with empty bodies ignore that event.
     */
    class FlashCardViewListener implements FlashCardView {

        @Override
        public void onDoScaleAnimation(int index) {
            scaleItem(index);
        }

        @Override
        public void changeVPView(int p) {

        }

        /**
         * The presenter's list becomes mFlashCardPlayList, the list that currentPageIndex indexes.
         * The adapter is refreshed, a page that already has audio is restored, and the label
         * starts at "1/N".
         */
        @Override
        public void updateVPData(ArrayList<FlashCardModel> mPlayList) {
            mFlashCardPlayList = mPlayList;
            if (mFlashCardAdapter != null) {
                mFlashCardAdapter.updateData(mPlayList);
            }
            prepareFlashCardLogic();
            if (!CollectionUtils.isEmpty(mPlayList)) {
                mPageNum.setText("1" + "/" + mPlayList.size());
            }
            showOldScoreText();
            setUiHasBg();
        }

        @Override
        public void onNetworkResponse() {

        }

        /**
         * Shows the error page, whose refresh and back buttons lead to onRefreshButtonClick and
         * onErrorPageBackBtnClick.
         */
        @Override
        public void onNetworkError() {
            if (mSuperView != null) {
                mSuperView.showError();
            }
        }

        @Override
        public void enableButton(boolean isEnable) {

        }

        @Override
        public void onSubCourseReportSucceed(UnitDataTemplate unitDataTemplate, String task) {

        }

        @Override
        public void onSubCourseReportFailed() {

        }

        @Override
        public void onShowLoading() {

        }

        @Override
        public void onDismissLoading() {

        }

        /**
         * After a card's audio ends on a page without valid audio, the overlay is added, recording
         * starts 300 ms later, and the widget is marked as waiting, which blocks replay taps until
         * then. A page that has audio only shows its existing overlays again.
         */
        @Override
        public void onFlashCardPlayComplete(int index) {
            if (!hasFlashCardRecorded() && !mSpeakPresenter.validAudioExist(currentPageIndex)) {
                addSpeakView();
                if (mCustomHandler != null) {
                    mCustomHandler.sendEmptyMessageDelayed(MSG_AUTO_RECORD, REFRESH_DELAY+100);
                    if (mSpeakViewWidget != null) {
                        mSpeakViewWidget.setWaitingRecord(true);
                    }
                }
            } else {
                showSpeaViewAndScoreView();
            }

            ParentSpeakItemFragment flashCardFragment = getCurrentFlashCardFragment();
            if (flashCardFragment != null) {
                flashCardFragment.hideTitleContainer();
            }
        }

        @Override
        public rx.subscriptions.CompositeSubscription getSubscriptions() {
            return ParentSpeakActivity.this.getSubscriptions();
        }

        @Override
        public boolean isChannelShowing() {
            return false;
        }

        @Override
        public void onUpdateSpeakCardModelTemplete(SpeakCardModelTemplete speakCardModelTemplete) {

        }

        /**
         * Shows the card's title and word just before its audio plays; onFlashCardPlayComplete
         * hides the title again.
         */
        @Override
        public void onPrepared() {
            ParentSpeakItemFragment flashCardFragment = getCurrentFlashCardFragment();
            if (flashCardFragment != null) {
                flashCardFragment.showTitleContainer();
                flashCardFragment.showWordContainer();
            }
        }
    }

    /**
     * Holds the activity weakly, so the registered receiver does not keep a finished activity in
     * memory; only screen off leads to any action.
     */
    static class ScreenStateReceiver extends BroadcastReceiver {

        private WeakReference<ParentSpeakActivity> activityRef;

        public ScreenStateReceiver(ParentSpeakActivity activity) {
            this.activityRef = new WeakReference<ParentSpeakActivity>(activity);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (activityRef.get() != null && activityRef.get() != null) {
                String action = intent.getAction();
                if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                    activityRef.get().pauseAll();
                } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
                }
            }
        }
    }


    /**
     * Carries a pending overlay and its layout parameters through Message.obj to
     * MSG_ADD_MASK_VIEW; removeScoreView asks that handler to drop the current score view first.
     */
    static class MaskViewEntry {
        public View view;
        public FrameLayout.LayoutParams layoutParams;
        public boolean removeScoreView;

        public MaskViewEntry(View viewToAdd, FrameLayout.LayoutParams fl, boolean removeScoreView) {
            this.view = viewToAdd;
            this.layoutParams = fl;
            this.removeScoreView = removeScoreView;
        }
    }

    /**
     * Holds the activity weakly and drops every message once it is gone. It overrides
     * dispatchMessage, so Runnables posted to it, which have what 0, reach the default case, where
     * super.dispatchMessage runs them.
     */
    private static class CustomHandler extends Handler {
        private WeakReference<ParentSpeakActivity> activityRef;

        public CustomHandler(ParentSpeakActivity mParentSpeakActivityRef) {
            this.activityRef = new WeakReference<ParentSpeakActivity>(mParentSpeakActivityRef);
        }

        @Override
        public void dispatchMessage(Message msg) {
            if (activityRef == null || activityRef.get() == null) {
                return;
            }
            switch (msg.what) {
                // The recording-state checks make start and stop safe to queue more than once.
                case MSG_START_RECORD:
                    if (!activityRef.get().mSpeakPresenter.isAudioRecording()) {
                        activityRef.get().mSpeakPresenter.onStartAudioRecord(activityRef.get().currentPageIndex);
                    }
                    break;
                case MSG_STOP_RECORD:
                    if (activityRef.get().mSpeakPresenter.isAudioRecording()) {
                        activityRef.get().mSpeakPresenter.onStopAudioRecord(activityRef.get().currentPageIndex);
                    }
                    break;
                // Polls the recording's position every 200 ms by rescheduling itself; the loop
                // ends only when onRecordPlayComplete or stopPlayAudioRecordAndResetProgress
                // removes the message.
                case MSG_UPDATE_PROGRESS:
                    int progress = activityRef.get().mSpeakPresenter.getRecordCurrentPos();
                    if (activityRef.get().mSpeakViewWidget != null) {
                        activityRef.get().mSpeakViewWidget.setProgress(progress);
                    }
                    activityRef.get().mCustomHandler.sendEmptyMessageDelayed(MSG_UPDATE_PROGRESS, REFRESH_DELAY);
                    break;
                // Reveals the controls hidden by initUI, then waits for window focus by re-queuing
                // itself every 200 ms, so playback does not start behind a dialog.
                case MSG_START_PLAY_VIDEO:
                    if (activityRef.get().mBackBtn != null) {
                        activityRef.get().mBackBtn.setVisibility(View.VISIBLE);
                    }
                    if (activityRef.get().mPageNum != null) {
                        activityRef.get().mPageNum.setVisibility(View.VISIBLE);
                    }
                    if (activityRef.get().mShowScore && activityRef.get().mOldScore != null) {
                        activityRef.get().mOldScore.setVisibility(View.VISIBLE);
                    }
                    if (activityRef.get().hasFocus) {
                        activityRef.get().startPlay();
                    } else {
                        activityRef.get().mCustomHandler.sendEmptyMessageDelayed(MSG_START_PLAY_VIDEO, REFRESH_DELAY);
                    }
                    break;
                case MSG_PLAY_AUDIO_RECORD:
                    activityRef.get().playRecordByXunFeiKeDa();
                    break;
                // The entry is attached in every case. When both the speak overlay and a score
                // view are already present, the score view is first removed if the entry asks for
                // it, and a visible next button is hidden.
                case MSG_ADD_MASK_VIEW:
                    if (!activityRef.get().hasAddSpeakView()) {
                        MaskViewEntry obj = (MaskViewEntry) msg.obj;
                        activityRef.get().addView(obj);
                    } else if (!activityRef.get().hasAddScoreView()) {
                        MaskViewEntry obj = (MaskViewEntry) msg.obj;
                        activityRef.get().addView(obj);
                    } else {
                        MaskViewEntry obj = (MaskViewEntry) msg.obj;
                        if (obj.removeScoreView) {
                            View scoreView = activityRef.get().getScoreView();
                            if (scoreView != null) {
                                activityRef.get().mContainer.removeView(scoreView);
                            }
                        }
                        if (activityRef.get().isNextBtnVisible()) {
                            activityRef.get().hideNextBtn();
                        }
                        activityRef.get().addView(obj);
                    }
                    break;
                case MSG_RESTORE_SPEAK_VIEW:
                    activityRef.get().removeScoreView();
                    activityRef.get().hideNextBtn();
                    break;
                case MSG_REMOVE_ALL_MASK_VIEW:
                    activityRef.get().removeAllMaskView();
                    // falls through: playback is re-enabled after the masks are removed
                case MSG_ENABLE_PLAY:
                    activityRef.get().enablePlayFlashCardOrVideo();
                    break;
                case MSG_DO_AFTER_SCORE_SOUND_PLAY:
                    if (activityRef.get().mSpeakViewWidget != null) {
                        activityRef.get().mSpeakViewWidget.doAfterPlayScoreSound();
                    }
                    break;
                // Example with mCounter 3: ticks at 0, 1000 and 2000 ms show 3, 2 and 1, and the
                // tick at 3000 ms sees 0, closes the dialog and starts playback. A finishing
                // activity stops the loop.
                case MSG_SHOW_COUNT_DOWN_DIALOG:
                    if (activityRef.get().isFinishing()) {
                        removeMessages(MSG_SHOW_COUNT_DOWN_DIALOG);
                        return;
                    }
                    if (activityRef.get().mCounter <= 0) {
                        try {
                            activityRef.get().mCountDownDlg.dismiss();
                        } catch (Exception e) {
                        }
                        sendEmptyMessage(MSG_START_PLAY_VIDEO);
                        break;
                    }
                    activityRef.get().playCountDownAudioEffect();
                    // The post-decrement shows the current value before lowering it, so "3" is
                    // displayed and mCounter becomes 2.
                    activityRef.get().mCountDownTv.setText(activityRef.get().mCounter-- + "");
                    activityRef.get().showFadeAnimation(activityRef.get().mCountDownTv);
                    sendMessageDelayed(obtainMessage(MSG_SHOW_COUNT_DOWN_DIALOG), REFRESH_DELAY * 5);
                    break;
                case MSG_AUTO_RECORD:
                    activityRef.get().autoRecord();
                    break;
                case MSG_ADD_SPEAK_VIEW_DELAY:
                    activityRef.get().autoShowRecord();
                    break;
                default:
                    super.dispatchMessage(msg);
                    break;
            }
        }

    }
}
