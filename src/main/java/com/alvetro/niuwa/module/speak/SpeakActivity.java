/*
 * Runs a speaking-practice screen in one of two modes chosen at start: a video mode that downloads
 * a clip and plays it sentence by sentence, and a flash-card mode that shows cards in a pager. For
 * each sentence or card the learner records through the recorder wrapper. The scored JSON result
 * drives a score animation and a feedback sound, and the recording path is handed to the speak
 * presenter; after the last page the recordings are merged and uploaded for the task ticket. Most
 * timing goes through one weak-referenced Handler, whose messages run the count-down, start
 * playback once the window has focus, poll playback progress, delay overlay insertion and trigger
 * automatic recording. Shared state is the current page index plus overlays found by scanning the
 * container's children by id or type.
 */
package com.alvetro.niuwa.module.speak;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PersistableBundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvetro.niuwa.AppContext;
import com.alvetro.niuwa.MyApplication;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.dialog.AudioVideoNetworkDialog;
import com.alvetro.niuwa.common.dialog.ProgressDialogFragment;
import com.alvetro.niuwa.common.base.BaseActivity;
import com.alvetro.niuwa.common.util.CrashReporter;
import com.alvetro.niuwa.common.util.DensityUtil;
import com.alvetro.niuwa.common.util.FileUtils2;
import com.alvetro.niuwa.common.util.NetworkUtil;
import com.alvetro.niuwa.common.util.PrefsUtils;
import com.alvetro.niuwa.common.util.SystemUtils;
import com.alvetro.niuwa.common.util.xutils.ClickManager;
import com.alvetro.niuwa.common.util.xutils.CollectionUtils;
import com.alvetro.niuwa.common.util.xutils.util.TaskExecutor;
import com.alvetro.niuwa.common.widget.NoScrollViewPager;
import com.alvetro.niuwa.common.widget.NoticeDialogFragment;
import com.alvetro.niuwa.common.widget.circleprogressbar.CircleProgressBar;
import com.alvetro.niuwa.common.widget.customview.OnErrorClickListener;
import com.alvetro.niuwa.common.widget.customview.SuperView;
import com.alvetro.niuwa.logic.analytics.AnalyticsTracker;
import com.alvetro.niuwa.logic.cache.KeyValueCache;
import com.alvetro.niuwa.logic.login.UserInfoManager;
import com.alvetro.niuwa.logic.network.ApiClient;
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
import com.alvetro.niuwa.module.flashcard.adapter.FlashCardAdapter;
import com.alvetro.niuwa.module.flashcard.fragment.FlashCardFragment;
import com.alvetro.niuwa.module.flashcard.presenter.FlashCardPresenter;
import com.alvetro.niuwa.module.flashcard.presenter.FlashCardView;
import com.alvetro.niuwa.module.interact.course.viewwidget.speak.ChiShenRecorderWrapper;
import com.alvetro.niuwa.module.mediaplayer.SimpleMediaPlayer;
import com.alvetro.niuwa.module.speak.model.Result;
import com.alvetro.niuwa.module.speak.presenter.SpeakPresenter;
import com.alvetro.niuwa.module.speak.presenter.SpeakView;
import com.alvetro.niuwa.module.speak.view.CaptionsView;
import com.alvetro.niuwa.module.speak.view.SpeakViewWidget;
import com.alvetro.niuwa.services.SystemMsgService;
import com.alvetro.niuwa.watchers.HomeKeyWatcher;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Subscriber;
import rx.schedulers.Schedulers;

/**
 * Implements the callback interfaces of the surface, the speak and flash-card presenters, the
 * recorder wrapper, the speak widget, the exit dialog and the home-key watcher, so each stage of
 * the practice flow reports back into this activity.
 */
public class SpeakActivity extends BaseActivity implements SurfaceHolder.Callback, View.OnClickListener,
    OnErrorClickListener, OnCourseExitFragment.OnExitCallback, FlashCardInterface, ChiShenRecorderWrapper.CallBack,
    MaskListener, SpeakView, SpeakViewWidget.CallBack, HomeKeyWatcher.HomeKeyListener {

    public static final String TAG = SpeakActivity.class.getSimpleName();
    /**
     * Milliseconds shared by the progress-polling loop, the delayed stop-record message and the
     * reset of the progress bar after playback; changing it changes all three.
     */
    private static final int REFRESH_DELAY = 200;

    /**
     * Wait after playback starts before the record panel appears by itself, 6 s for cards and 10 s
     * for video, applied in startPlay through MSG_ADD_SPEAK_VIEW_DELAY.
     */
    private static final long AUTO_RECORD_DELAY_CARD = 6000L;
    private static final long AUTO_RECORD_DELAY_VIDEO = 10000L;

    /**
     * Bundle keys written in onSaveInstanceState and read back in onCreate; both places must use
     * the same keys.
     */
    private static final String KEY_TEMPLATE = "key_template";
    private static final String KEY_SHOW_VIDEO = "key_show_video";
    private static final String KEY_TASK_TICKET = "key_task_ticket";
    private static final String KEY_COURSE_ID = "key_course_id";
    /**
     * Sentences of the loaded video template, set in updateView; its size is the denominator of
     * the page label in video mode.
     */
    public ArrayList<SpeakModelTemplate.VideoSentence> mSentence = new ArrayList<>();
    /**
     * Each id is 0x100 shifted left by four (4096) ORed with a small suffix, e.g. 4096 | 2 = 4098,
     * so the ids are distinct and none is 0, which keeps posted Runnables (what 0) out of every
     * case in the handler's switch.
     */
    private static final int MSG_START_RECORD = 0x100 << 4 | 2;// 语音录音
    private static final int MSG_STOP_RECORD = 0x100 << 4 | 3;// 语音录音
    private static final int MSG_UPDATE_PROGRESS = 0x100 << 4 | 4;// 播放录音进度更新
    private static final int MSG_START_PLAY_VIDEO = 0x100 << 4 | 6;
    private static final int MSG_PLAY_AUDIO_RECORD = 0x100 << 4 | 7;// 讯飞播放录音文件
    private static final int MSG_ADD_MASK_VIEW = 0x100 << 4 | 8;
    private static final int MSG_RESTORE_SPEAK_VIEW = 0x100 << 4 | 9;
    private static final int MSG_REMOVE_ALL_MASK_VIEW = 0x100 << 4 | 10;
    private static final int MSG_ENABLE_PLAY = 0x100 << 4 | 11;
    private static final int MSG_DO_AFTER_SCORE_SOUND_PLAY = 0x100 << 4 | 12;
    private static final int MSG_AUTO_RECORD = 0x100 << 4 | 14;
    private static final int MSG_SHOW_COUNT_DOWN_DIALOG = 0x100 << 4 | 13;
    private static final int MSG_ADD_SPEAK_VIEW_DELAY = 0x100 << 4 | 15;

    private SurfaceView mSurfaceView;
    private SurfaceHolder mSurfaceHolder;

    private HomeKeyWatcher mHomeKeyWatcher;

    private ImageView mVideoPlayBtn;
    private View mVideoMask;

    private RelativeLayout mContainer;
    private CaptionsView mCaptionsView;
    private CaptionsView mNormalCaptionsView;
    private TextView mEvaluateScoreTips;
    private SuperView mSuperView;
    private TextView mPageNum;
    private ImageButton mBackBtn;
    private NoScrollViewPager mFlashCardViewPager;
    private FlashCardAdapter mFlashCardAdapter;
    private FrameLayout mFlashCardMaskView;
    private SpeakViewWidget mSpeakViewWidget;
    private ProgressDialogFragment mProgressDialogFragment;
    /**
     * Resource id for the speak detail request; it comes from the intent, is replaced by the
     * ticket's resource id when a ticket is present, and comes from the template id after a
     * restore.
     */
    private String rid;
    public UnitDataTemplate.SubData mSub;
    private SpeakModelTemplate mTemplate;
    private SpeakCardModelTemplete mSpeakCardModelTemplete;
    private ArrayList<SpeakCardModelTemplete.SpeakSentence> mSpeakSentences;
    private String mAudioSavePath; // 录音音频保存地址
    /**
     * True for video mode, false for flash-card mode; set once in onCreate and used by many
     * methods to choose their branch.
     */
    private boolean isShowVideo = false;
    private List<FlashCardModel> mFlashCardPlayList;

    public SpeakPresenter mSpeakPresenter;
    private FlashCardPresenter mFlashCardPresenter;

    /**
     * Raw "rid" extra from the intent; unlike rid it is not replaced by the ticket, and it is the
     * value the flash-card presenter receives.
     */
    private String resourceId;
    /**
     * Height handed to the record panel, computed in onCreate from the shorter screen side minus
     * 100 dp.
     */
    private int mTotalHeight; // 总高度
    /**
     * Carries all delayed work of the screen; performExit clears every pending message on it so
     * nothing fires after exit starts.
     */
    private RecordMessageHandler mCustomHandler;
    /**
     * MSG_START_PLAY_VIDEO re-posts itself every 200 ms until this flag turns true.
     */
    boolean hasFocus = false;//判断窗口是否已经获取焦点

    private ScreenReceiver mScreenBroadcastReceiver;
    private IntentFilter mScreenFilter;

    private ChiShenRecorderWrapper mChiShenRecorder;

    private SoundPlayer mSoundPool;
    private int countingSoundId;
    private int mTryAgainSoundId;
    private int mExcellentSoundId;
    private int mGoodJobSoundId;
    private int mPerfectSoundId;
    private int mGreatSoundId;

    private TextView mCountDownTv;
    /**
     * Digit still to show in the count-down; set to COUNT_DOWN_NUM and decremented once per second
     * by MSG_SHOW_COUNT_DOWN_DIALOG.
     */
    private int mCounter;

    /**
     * Returning false lets touches pass through the flash-card mask to the card underneath.
     */
    View.OnTouchListener canTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            return false;
        }
    };
    /**
     * Returning true consumes every touch, so the mask blocks the card while it carries this
     * listener.
     */
    View.OnTouchListener mNoTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            return true;
        }
    };

    private boolean mIsRedownload;

    private AudioVideoNetworkDialog mNetworkChangeFragment;

    /**
     * Zero-based page index; it selects the template sentence, the card, the presenter's audio
     * slot and the score slot, and in the shown code only onClickNextBtn advances it.
     */
    private int currentPageIndex = 0;
    private int lastPosIndex = 0;

    /**
     * Set by the play-button check and by onDownloadVideoSuccess when the cached clip is missing
     * or too small.
     */
    private boolean needRedownload = false;

    /**
     * Shared debounce for the play button and card taps; the speak widget gets it through
     * getClickManager.
     */
    private ClickManager mClickManager = new ClickManager();

    private Dialog mCountDownDlg;
    private static final int COUNT_DOWN_NUM = 3;
    /**
     * Set before the record panel is actually inserted, so autoShowRecord does not add it a second
     * time while the insertion is still queued.
     */
    private boolean mHasAddedSpeakView;
    private SubCourseTicket mTaskTicket;
    private String mCourseId;

    /**
     * Loads the count-down tick and the five feedback sounds once; the returned ids are picked in
     * getSoundByScore and compared in getDelayTimeBySound.
     */
    private void initSoundPool() {
        mSoundPool = new SoundPlayer(this);
        countingSoundId = mSoundPool.loadSound(R.raw.sound_counting);
        mTryAgainSoundId = mSoundPool.loadSound(R.raw.try_again);
        mExcellentSoundId = mSoundPool.loadSound(R.raw.excellent);
        mGoodJobSoundId = mSoundPool.loadSound(R.raw.good_job);
        mGreatSoundId = mSoundPool.loadSound(R.raw.great);
        mPerfectSoundId = mSoundPool.loadSound(R.raw.perfect);
    }

    private void playSound(int soundId) {
        if(mSoundPool != null) {
            mSoundPool.playSound(soundId);
        }
    }


    private void releaseSoundPool() {
        if(mSoundPool != null) {
            mSoundPool.release();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SystemUtils.enableFullScreen(this);

        int h = SystemUtils.getScreenHeight();
        int w = SystemUtils.getScreenWidth();
        // Uses the shorter side so the value does not depend on orientation; e.g. a 1080x1920
        // screen gives 1080 minus dpToPx(100).
        int effW = Math.min(h, w);
        mTotalHeight = effW - DensityUtil.dpToPx(100);

        initSoundPool();

        addHomeKeyWatcher();
        // Built on the application context and reporting to this activity through its CallBack;
        // onDestroy detaches the callback and frees the recorder on a worker thread.
        this.mChiShenRecorder = new ChiShenRecorderWrapper(this.getApplicationContext());
        this.mChiShenRecorder.setCallBack(this);
        // The handler holds only a weak reference to the activity, so delayed messages still
        // queued do not keep a closed screen in memory.
        this.mCustomHandler = new RecordMessageHandler(this);

        mSpeakPresenter = new SpeakPresenter(this);

        // A restore brings back the template, the mode, the ticket and the course id. A template
        // without data makes onBackPressed run, which shows the exit dialog unless the course is
        // finished; a restored state without a template is rebuilt from the intent.
        if (savedInstanceState != null && savedInstanceState.getParcelable(KEY_TEMPLATE) != null) {
            mTemplate = savedInstanceState.getParcelable(KEY_TEMPLATE);
            isShowVideo = savedInstanceState.getBoolean(KEY_SHOW_VIDEO, false);
            mTaskTicket = savedInstanceState.getParcelable(KEY_TASK_TICKET);
            mCourseId = savedInstanceState.getString(KEY_COURSE_ID);
            if (mTemplate != null && mTemplate.data != null) {
                // Restored path: the template is already at hand, so no request is made and
                // updateView starts the video download straight away.
                rid = mTemplate.data._id;
                initUI();
                updateView();
            } else {
                onBackPressed();
            }
        } else if (getIntent() != null) {
            rid = getIntent().getStringExtra("rid");
            resourceId = getIntent().getExtras().getString("rid");
            mCourseId = getIntent().getExtras().getString("courseId");
            String sub_res_type = getIntent().getExtras().getString("sub_res_type");
            mSub = (UnitDataTemplate.SubData) getIntent().getExtras().getSerializable("sub");
            UserInfoManager.getInstance().getChosenBabyId();
            // A course ticket overrides the intent's rid for the speak request.
            mTaskTicket = (SubCourseTicket) getIntent().getParcelableExtra("PARAM_COURSE_TICKET");
            if(mTaskTicket != null) {
                this.rid = mTaskTicket.getResourceId();
            }
            isShowVideo = getFlag(sub_res_type);


            // Only video mode fetches here; when checkRequestNoWifi shows the network dialog, the
            // request is deferred to that dialog's confirm button.
            if (this.isShowVideo && checkRequestNoWifi()) {
                requestSpeak();
            }

            // Builds the views for the chosen mode; in card mode this also creates the flash-card
            // presenter and its pager.
            initUI();

            // Play controls stay disabled until the download succeeds or playback starts, both of
            // which call enableBtn(true).
            enableBtn(false);
        } else {
            onBackPressed();
        }

    }

    /**
     * Returns false and shows the network dialog when the global allow flag is off, the
     * "NONE_WIFI_NOTIFY_ENABLE" preference is on (true when unset) and the reported network type
     * equals 2; otherwise returns true. The isShowing check keeps the dialog from being shown
     * twice.
     */
    private boolean checkRequestNoWifi() {
        boolean flag = true;
        int type = NetworkUtil.getNetworkType(AppContext.getContext());

        boolean audioVideoNetworkDlgEnable = PrefsUtils.getBoolean("NONE_WIFI_NOTIFY_ENABLE", true);

        if (!MyApplication.VideoPlayNoneWifiEnable && audioVideoNetworkDlgEnable && type == 2) {
            if (mNetworkChangeFragment == null) {
                initNetworkChangeFragment();
            }
            if (mNetworkChangeFragment.getDialog() == null || !mNetworkChangeFragment.getDialog().isShowing()) {
                mNetworkChangeFragment.showDialog(getSupportFragmentManager());
            }
            flag = false;
        }
        return flag;
    }


    /**
     * Cancel stores the refusal in the static flag and leaves the screen; confirm stores consent,
     * so later checks pass without asking, and then issues the deferred speak request.
     */
    private void initNetworkChangeFragment() {
        mNetworkChangeFragment = AudioVideoNetworkDialog.getInstance(getSupportFragmentManager());
        mNetworkChangeFragment.setCanceledOnTouchOutside(false);
        mNetworkChangeFragment.setButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    switch (v.getId()) {
                        case R.id.cancel:
                            MyApplication.VideoPlayNoneWifiEnable = false;
                            if (mNetworkChangeFragment != null && mNetworkChangeFragment.isAdded()) {
                                mNetworkChangeFragment.dismissAllowingStateLoss();
                            }
                            performExit();
                            break;
                        case R.id.confirm:
                            MyApplication.VideoPlayNoneWifiEnable = true;
                            if (mNetworkChangeFragment != null && mNetworkChangeFragment.isAdded()) {
                                mNetworkChangeFragment.dismissAllowingStateLoss();
                            }
                            try {
                                requestSpeak();
                            } catch (Exception e) {
                                CrashReporter.logException(e);
                            }
                            break;

                        default:
                            break;
                    }
                } catch (Exception e) {
                    CrashReporter.logException(e);
                }
            }
        });

        // Dismissing the dialog without a button, e.g. by the back key, also leaves the screen.
        mNetworkChangeFragment.setCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                performExit();
            }
        });

    }

    /**
     * Fetches the speak template for rid and the selected child id; nothing is requested when no
     * child id is chosen. The course id comes from the ticket when there is one, else from the
     * intent, and the subscription joins the activity's subscription set.
     */
    private void requestSpeak() {
        String bid = UserInfoManager.getInstance().getChosenBabyId();
        if(!TextUtils.isEmpty(bid)) {
            getSubscriptions().add(ApiClient.getInstance().apiService()
                .getSpeakDetail(rid, mTaskTicket != null ? mTaskTicket.getCourseId() : mCourseId, bid)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onNext(Object response) {
                        handleTemplate((SpeakModelTemplate) response);
                    }

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Any request failure shows the error page, whose refresh button calls
                        // requestSpeak again through onRefreshButtonClick.
                        mSuperView.showError();

                    }

                    // A null response, or a response arriving outside video mode, is ignored;
                    // otherwise the template starts the download, and the replay button appears
                    // when the current page already has a valid recording.
                    public void handleTemplate(SpeakModelTemplate speakModelTemplate) {
                        if (!isShowVideo || speakModelTemplate == null) {
                            return;
                        } else {
                            mTemplate = speakModelTemplate;
                            updateView();

                            if (mSpeakPresenter != null && mSpeakPresenter.validAudioExist(currentPageIndex)) {
                                showVideoPlayBtnWithReplay(true);
                            }
                        }
                    }
                })
            );
        }
    }


    /**
     * "speak" selects video mode; "speakcard", null, empty or any other value yields false, i.e.
     * flash-card mode.
     */
    private boolean getFlag(String sub_res_type) {
        boolean isShowVideo = false;
        if (!TextUtils.isEmpty(sub_res_type)) {
            if (sub_res_type.equals("speak")) {
                isShowVideo = true;
            } else if (sub_res_type.equals("speakcard")) {
                isShowVideo = false;
            }
        }

        return isShowVideo;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(KEY_TEMPLATE, mTemplate);
        outState.putBoolean(KEY_SHOW_VIDEO, isShowVideo);
        outState.putParcelable(KEY_TASK_TICKET, mTaskTicket);
        outState.putString(KEY_COURSE_ID, mCourseId);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onRestoreInstanceState(savedInstanceState, persistentState);
    }

    private boolean isNextBtnVisible() {
        if(mSpeakViewWidget != null)  {
            return mSpeakViewWidget.isNextBtnVisible();
        }

        return false;
    }

    public void hideNextBtn() {
        if(mSpeakViewWidget != null) {
            mSpeakViewWidget.hideNextBtn();
        }
    }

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
     * Teardown shared by the exit paths: unregister the screen receiver (a second unregister
     * throws, hence the empty catch), drop queued handler messages so no count-down or polling
     * runs later, detach the surface callback, free the sounds, let the presenter stop, then
     * finish with a slide animation.
     */
    private void performExit() {
        if (mScreenBroadcastReceiver != null) {
            try {
                unregisterReceiver(mScreenBroadcastReceiver);
            } catch (Exception e) {

            }
        }
        mCustomHandler.removeCallbacksAndMessages(null);
        if(mSurfaceHolder != null) {
            mSurfaceHolder.removeCallback(this);
        }
        releaseSoundPool();
        mSpeakPresenter.onBackPressed();
        finish();
        overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
    }

    @Override
    protected void onDestroy() {
        // The recorder callback is removed before the release is queued on a short-task thread, so
        // late recorder results do not reach this activity.
        super.onDestroy();

        if (mSpeakPresenter != null) {
            mSpeakPresenter.onDestroy();
        }

        if (mFlashCardPresenter != null) {
            mFlashCardPresenter.unRegisterMediaPlayService();
        }

        if (this.mChiShenRecorder != null) {
            this.mChiShenRecorder.removeCallBack();
        }

        stopHomeKeyWatcher();

        TaskExecutor.getInstance().executeShort(new Runnable() {
            @Override
            public void run() {
                if (SpeakActivity.this.mChiShenRecorder != null) {
                    SpeakActivity.this.mChiShenRecorder.releaseRes();
                }
            }
        });
    }


    /**
     * Builds the layout for the current mode with the content container invisible until a download
     * or the card count-down reveals it. Card mode gets a presenter, a media service and a
     * non-swipeable pager; video mode registers the surface callbacks and the play button.
     */
    private void initUI() {
        setContentView(R.layout.layout_speech);

        mSuperView = (SuperView) findViewById(R.id.superview);
        mSuperView.showErrorTopBar();
        mContainer = (RelativeLayout) findViewById(R.id.container);
        mContainer.setVisibility(View.INVISIBLE);
        mSuperView.hideAll();
        mSuperView.setOnErrorClickListener(this);

        mPageNum = (TextView) findViewById(R.id.pageNum);
        mPageNum.setVisibility(View.GONE);
        mBackBtn = (ImageButton) findViewById(R.id.top_back_btn);
        mBackBtn.setVisibility(View.GONE);
        mBackBtn.setOnClickListener(this);

        mProgressDialogFragment = ProgressDialogFragment.getInstance(getSupportFragmentManager());

        if (!isShowVideo) {
            mFlashCardPresenter = new FlashCardPresenter(new FlashCardViewCallback(), this);
            mFlashCardPresenter.setType(FlashCardPresenter.TYPE_FLASH_CARD_SPEAK);
            mFlashCardPresenter.setSpeakView(this);
            mFlashCardPresenter.setCourseId(mCourseId);
            mFlashCardPresenter.setRid(resourceId);
            mFlashCardViewPager = (NoScrollViewPager) findViewById(R.id.flashcard_container);
            mFlashCardViewPager.setVisibility(View.VISIBLE);
            mFlashCardPresenter.registerMediaPlayService();
            // With scrolling off, pages change only through setCurrentItem, which keeps the pager
            // in step with currentPageIndex.
            mFlashCardViewPager.setNoScroll(true);
            mFlashCardAdapter = new FlashCardAdapter(this.getSupportFragmentManager());
            mFlashCardAdapter.setNeedBottomBarPlaceHolder(false);
            mFlashCardAdapter.setBgColorId(R.color.speak_color);
            mFlashCardAdapter.setFlashCard(false);
            mFlashCardViewPager.setAdapter(mFlashCardAdapter);
            mFlashCardMaskView = (FrameLayout) findViewById(R.id.flashcard_maskview);
        }
        mEvaluateScoreTips = (TextView) findViewById(R.id.evaluate_score_tips);

        // the video case
        mSurfaceView = (SurfaceView) findViewById(R.id.video_surface);
        if (isShowVideo) {
            mSurfaceView.setOnClickListener(this);
            mSurfaceHolder = mSurfaceView.getHolder();
            mSurfaceHolder.addCallback(this);
            mVideoPlayBtn = (ImageView) findViewById(R.id.video_play_pause_btn);
            mVideoMask = findViewById(R.id.video_mask);
            mVideoPlayBtn.setOnClickListener(this);
        } else {
            mSurfaceView.setVisibility(View.GONE);
        }

        // Registered in both modes; performExit unregisters it.
        registerScreenIntentFilter();
    }

    private void registerScreenIntentFilter() {
        mScreenFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        mScreenFilter.addAction(Intent.ACTION_SCREEN_ON);
        mScreenBroadcastReceiver = new ScreenReceiver(this);

        try {
            this.registerReceiver(mScreenBroadcastReceiver, mScreenFilter);
        } catch (Exception e) {
            CrashReporter.logException(e);
        }
    }


    /**
     * Only video mode has these controls; in card mode the call does nothing.
     */
    private void enableBtn(boolean enable) {
        if (isShowVideo) {
            mVideoPlayBtn.setEnabled(enable);
            mSurfaceView.setEnabled(enable);
        }
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        switch (id) {
            // Stops a running recording after REFRESH_DELAY, drops any queued record playback,
            // then moves the pager one page past lastPosIndex.
            case R.id.next_btn:
                if(mSpeakPresenter.isAudioRecording()) {
                    mCustomHandler.sendEmptyMessageDelayed(MSG_STOP_RECORD, REFRESH_DELAY);
                }
                mCustomHandler.removeMessages(MSG_PLAY_AUDIO_RECORD);
                int nextPos = lastPosIndex + 1;
                if(mFlashCardViewPager != null) {
                    mFlashCardViewPager.setCurrentItem(nextPos);
                }
                break;
            case R.id.top_back_btn:
                onBackPressed();
                break;
            case R.id.video_play_pause_btn:
                if (mClickManager.isFastClick()) {
                    return;
                }

                if (mTemplate == null || mTemplate.data == null) {
                    return;
                }

                // The cache maps the template id to a local file path. A missing file, or one of
                // 1024 bytes or less such as 800 bytes, counts as broken and is downloaded again
                // with the controls disabled.
                String filePath = KeyValueCache.getInstance().get(mTemplate.data._id);

                if (!TextUtils.isEmpty(filePath) && new File(filePath).exists()) {
                    // 如果小于1k则重新下载video
                    if (FileUtils2.getFileSize(filePath) <= 1024) {
                        needRedownload = true;
                    } else {
                        needRedownload = false;
                    }
                } else {
                    needRedownload = true;
                }

                if (needRedownload) {
                    enableBtn(false);
                    reDownload();
                } else {
                    // With a usable clip: a page with a recording seeks the player to the
                    // sentence's start and end and resumes; otherwise playback resumes only when
                    // the record panel is slid up or not created yet. Recording and record
                    // playback are then stopped so only the video sounds.
                    if(mSpeakPresenter !=null) {
                        if (hasVideoRecorded()) {
                            mSpeakPresenter.onStartPlayVideo(mTemplate.data.sentences.get(currentPageIndex).start, mTemplate.data.sentences.get(currentPageIndex).end);
                            mSpeakPresenter.onResumePlayVideo();
                        } else if(!mSpeakPresenter.isVideoPlaying()) {
                            boolean showReplayBtn = mSpeakViewWidget != null && mSpeakViewWidget.isTranslateUp() ? true : false;
                            if(showReplayBtn || mSpeakViewWidget == null) {
                                mSpeakPresenter.onResumePlayVideo();
                            }
                        }

                        if(mSpeakPresenter.isAudioRecording()) {
                            mCustomHandler.sendEmptyMessageDelayed(MSG_STOP_RECORD, REFRESH_DELAY);
                        }

                        if (mSpeakPresenter.isRecordPlaying()) {
                            mCustomHandler.sendEmptyMessageDelayed(MSG_STOP_RECORD, REFRESH_DELAY);
                            stopPlayAudioRecordAndResetProgress();
                        }
                    }
                }
                break;
        }
    }

    /**
     * Toggles playback of the current page's recording and stops the video so the two do not sound
     * together.
     */
    private void playRecordByXunFeiKeDa() {
        if(mSpeakPresenter != null) {
            if (mSpeakPresenter.isRecordPlaying()) {
                stopPlayAudioRecordAndResetProgress();
            } else {
                mSpeakPresenter.onStartPlayRecord(currentPageIndex);
            }

            if (mSpeakPresenter.isVideoPlaying()) {
                mSpeakPresenter.onStopPlayVideo(true);
            }
        }
    }

    /**
     * Merges and uploads the recordings under the ticket's course and task ids; expects
     * mTaskTicket to be set.
     */
    private void executeUpload() {
        mSpeakPresenter.updateMergeAudio(mTaskTicket.getCourseId(), mTaskTicket.getTaskId());
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret;
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            ret = true;
            AudioFocusHelper.getInstance().initialize(AppContext.getContext());
            switch (keyCode) {
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                    AudioFocusHelper.getInstance().lowerVolume();
                    break;
                case KeyEvent.KEYCODE_VOLUME_UP:
                    AudioFocusHelper.getInstance().raiseVolume();
                    break;
            }
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }


    @Override
    public FragmentManager getFragmentMgr() {
        return getSupportFragmentManager();
    }

    @Override
    public void onRecordPlayStart(int position) {
        if(mSpeakViewWidget != null) {
            mSpeakViewWidget.updatePlayStatusIv(R.drawable.avatar_stop_button_bg);
        }
    }


    @Override
    public void onRecordPlayPrepared(int position) {
        if(mSpeakViewWidget != null) {
            mSpeakViewWidget.setMax(mSpeakPresenter.getRecordDuration());
            mSpeakViewWidget.updatePlayStatusIv(R.drawable.avatar_stop_button_bg);
        }
        mCustomHandler.sendEmptyMessage(MSG_UPDATE_PROGRESS);
    }

    @Override
    public void onRecordPlayComplete(int position) {
        if (mCustomHandler.hasMessages(MSG_UPDATE_PROGRESS)) {
            mCustomHandler.removeMessages(MSG_UPDATE_PROGRESS);
        }

        if(mSpeakViewWidget != null) {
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
     * Scores are kept as strings per page index; e.g. 85 on page index 2 is stored as "85" at 2.
     */
    private void putScore(int index, int score) {
        String str = String.valueOf(score);
        mSpeakPresenter.putScores(str, index);
    }

    @Override
    public void onRecordPlayError(int position) {
        if(mSpeakViewWidget != null) {
            mSpeakViewWidget.updatePlayStatusIv(R.drawable.avatar_play_button_bg);
        }
    }

    @Override
    public void onRecordPlayStop(int position) {
        if(mSpeakViewWidget != null) {
            mSpeakViewWidget.updatePlayStatusIv(R.drawable.avatar_play_button_bg);
        }
    }

    @Override
    public void onAudioRecordStart() {
        mSpeakPresenter.onStopPlayVideo(true);
    }

    @Override
    public void onAudioRecordCancel(int position) {
    }

    @Override
    public void cancelCurrentAudioRecord() {
    }

    @Override
    public void onAudioRecordStop() {
    }

    @Override
    public void onVideoPlayPrepared() {
        if (!hasVideoRecorded()) {
            hideVideoPauseAndVideoMak();
            addCaptionsView();
        }
        mSpeakPresenter.onStartPlayVideo(mTemplate.data.sentences.get(currentPageIndex).start, mTemplate.data.sentences.get(currentPageIndex).end);

    }

    private void hideVideoPauseAndVideoMak() {
        if (mVideoPlayBtn != null) {
            mVideoPlayBtn.setVisibility(View.GONE);
        }

        if (mVideoMask != null) {
            mVideoMask.setVisibility(View.GONE);
        }
    }

    @Override
    public void onVideoPlayComplete() {
        removeCaptionView();
        showVideoPlayBtnWithReplay(true);

    }

    /**
     * Looks up the coloured caption by view id among the container's direct children; returns null
     * when it is not there.
     */
    public CaptionsView getCaptionView() {
        CaptionsView captionsView = null;
        for (int i = 0; i < mContainer.getChildCount(); i++) {
            View child = mContainer.getChildAt(i);
            if (child.getId() == R.id.color_captions_view) {
                captionsView = (CaptionsView) child;
                return captionsView;
            }
        }

        return captionsView;
    }

    @Override
    public void onVideoPlayPaused() {
        mCustomHandler.post(new Runnable() {
            @Override
            public void run() {
                removeCaptionView();
                boolean hasAddPractise = false;
                if(mSpeakViewWidget != null) {
                    hasAddPractise = mSpeakViewWidget.isTranslateUp();
                }

                if (mSpeakViewWidget == null || hasAddPractise) {
                    boolean isRecording = hasVideoRecorded() || mSpeakPresenter.hasLocalAudioSavePath(currentPageIndex);
                    showVideoPlayBtnWithReplay(isRecording);
                }
            }
        });
    }

    @Override
    public void onVideoCheckPause() {

        mCustomHandler.post(new Runnable() {
            @Override
            public void run() {
                removeCaptionView();

                boolean hasAddPractise = false;
                if(mSpeakViewWidget != null) {
                    hasAddPractise = mSpeakViewWidget.isTranslateUp();
                }

                if (mSpeakViewWidget == null || hasAddPractise) {
                    if (mVideoMask != null) {
                        mVideoMask.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    public void removeCaptionView() {
        if (getCaptionView() != null) {
            mContainer.removeView(getCaptionView());
        }
    }

    @Override
    public void onVideoPlayResume() {
        addCaptionsView();
        hideVideoPauseAndVideoMak();
        hideSpeaViewAndScoreView();
    }

    @Override
    public void onVideoPlayError(int what) {
        // Error code -38 hides the play button; any other code shows it together with the mask.
        if (what == -38) {
            showVideoPlayBtnWithReplay(false);
        } else {
            showVideoPlayBtnWithReplay(true);
        }
    }

    @Override
    public void onVideoSizeChanged(int vw, int vh) {
        requestSurfaceLayout(vw, vh);
    }

    private void requestSurfaceLayout(int realw, int realh) {
        // Zero video size leaves the layout unchanged, which also avoids a division by zero.
        if (realw == 0 || realh == 0) {
            return;
        }
        int w = SystemUtils.getDecorViewWidth(this);
        int h = SystemUtils.getDecorViewHeight(this);

        float realVideoRatio = 1.0f * realw / realh;
        float screenRatio = 1.0f * w / h;

        // Fits the video inside the decor view at its own ratio. E.g. a 640x480 clip (1.33) on a
        // 1280x800 view (1.6) keeps height 800 and gets width 1066; a 1600x800 clip (2.0) keeps
        // width 1280 and gets height 640.
        if (realVideoRatio >= screenRatio) {
            h = (int) (w / realVideoRatio);
        } else {
            w = (int) (h * realVideoRatio);
        }

        // Width is taken again from the possibly truncated height, so width over height follows
        // the video ratio; in the 1600x800 example, 640 times 2.0 gives 1280.
        w = (int) (h * realVideoRatio);

        if (mSurfaceView != null && w != 0 && h != 0) {
            FrameLayout.LayoutParams llp = (FrameLayout.LayoutParams) mSurfaceView.getLayoutParams();
            llp.width = w;
            llp.height = h;
            mSurfaceView.setLayoutParams(llp);
            mSurfaceView.requestLayout();
        }
    }

    // video download 的时候
    @Override
    public void onStartDownloadVideo() {
        // Puts the loading view on top while the clip downloads and blocks the play controls.
        if(!isFinishing()) {
            enableBtn(false);
            mSuperView.getLoadingView().bringToFront();
            mSuperView.showLoading();
        }
    }

    @Override
    public void onDownloadVideoProgress(int num) {
        if (isFinishing()) {
            return;
        } else {
            if (mSuperView.getLoadingView() != null) {
                CircleProgressBar circleProgressBar = (CircleProgressBar) mSuperView.getLoadingView().findViewById(R.id.loading_view);
                circleProgressBar.setProgress(num);
            }
            enableBtn(false);
        }
    }

    // gone的时候要设置显示为0
    private void resetDownloadProgressNumber() {
        // Clears the bar so the next download does not start from the previous value.
        if (mSuperView.getLoadingView() != null) {
            CircleProgressBar circleProgressBar = (CircleProgressBar) mSuperView.getLoadingView().findViewById(R.id.loading_view);
            circleProgressBar.setProgress(0);
        }
    }

    @Override
    public void onDownloadVideoSuccess(String full_path) {
        mSuperView.hideAll();
        resetDownloadProgressNumber();
        mContainer.setVisibility(View.VISIBLE);
        if (isFinishing()) {
            return;
        } else {
            enableBtn(true);
            if (FileUtils2.getFileSize(full_path) < 1024) {
                needRedownload = true;
                SystemMsgService.showResource(R.string.course_download_failed);
            } else {
                prepareVideoLogic();
                needRedownload = false;
            }
        }

        mIsRedownload = false;
    }

    @Override
    public void onDownloadVideoFailed() {
        if (isFinishing()) {
            return;
        } else {
            enableBtn(true);
            mSuperView.hideAll();
            mSuperView.showError();
            SystemMsgService.showResource(R.string.course_download_failed);
        }
    }

    /**
     * Downloads again from the template's id and url; the result returns through
     * onDownloadVideoSuccess or onDownloadVideoFailed.
     */
    private void reDownload() {
        mSpeakPresenter.downloadVideo(mTemplate.data._id, mTemplate.data.videourl);
    }

    @Override
    public void onUpLoadStart() {
        showLoadingProgress();
    }

    @Override
    public void onUpLoadProgress(int progress) {

    }

    @Override
    public void onUpLoadFailed() {
        // A failed upload re-enables the controls and shows the literal message.
        enableBtn(true);
        SystemMsgService.show("上传失败");
        hideLoadingProgress();
    }

    @Override
    public void onUpLoadSucceed() {
        hideLoadingProgress();
    }

    private boolean mIsCourseFinished;

    @Override
    public void onFinishSubTask() {
        mIsCourseFinished = true;
        onBackPressed();
    }

    @Override
    public void onEncodeStart() {
        if (mProgressDialogFragment != null) {
            if (!mProgressDialogFragment.isAdded() || !mProgressDialogFragment.isHidden()) {
                mProgressDialogFragment.showDialog(getSupportFragmentManager());
            }
        }
    }


    @Override
    public void onEncodeEnd() {

        // 指示合成完毕可以提交服务器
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

                if (mSpeakPresenter.isVideoPlaying()) {
                    mSpeakPresenter.onStopPlayVideo(true);
                }
            }
        }
    }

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

    @Override
    public void initSpeachVp(SpeakCardModelTemplete speakCardModelTemplete) {
        if (!isShowVideo) {
            mSuperView.hideAll();
            if(!isFinishing()) {
                showCountDownPage();
            } else {
                mContainer.setVisibility(View.VISIBLE);
            }

        }
        if (speakCardModelTemplete.hasSentences()) {

            mSpeakCardModelTemplete = speakCardModelTemplete;

            mSpeakSentences = speakCardModelTemplete.data.sentences;

            ArrayList<SpeakModelTemplate.VideoSentence> sentencess = new ArrayList<SpeakModelTemplate.VideoSentence>();

            for (SpeakCardModelTemplete.SpeakSentence speakSentence : mSpeakSentences) {
                SpeakModelTemplate.VideoSentence videoSentence = new SpeakModelTemplate.VideoSentence();
                videoSentence._id = speakSentence._id;
                videoSentence.audiourl = speakSentence.audiourl;
                videoSentence.score = speakSentence.score;
                sentencess.add(videoSentence);
            }

            mSpeakPresenter.initContainer(sentencess);
        }
    }

    @Override
    public void onStartVideoRecord() {
        addSpeakView();

        if(!mSpeakPresenter.validAudioExist(currentPageIndex) && mCustomHandler != null) {
            mCustomHandler.sendEmptyMessageDelayed(MSG_AUTO_RECORD, 300);
        }
    }

    /**
     * Clears the record panel, the score view and the next button from the container.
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
     * The flag is set before the UI work runs. The panel is created once and reused for every
     * page; it enters the container through addMaskView, 300 ms later, so hasAddSpeakView stays
     * false until then.
     */
    public void addSpeakView() {
        mHasAddedSpeakView = true;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(mSpeakViewWidget == null) {
                    mSpeakViewWidget = createSpeakViewWidget();
                }

                mSpeakViewWidget.setTotalHeight(mTotalHeight);
                mSpeakViewWidget.setVisibility(View.VISIBLE);
                mSpeakViewWidget.setCallBack(SpeakActivity.this);
                if (mSpeakPresenter != null) {
                    // The record icon shows whether the page already has a valid recording.
                    mSpeakViewWidget.changeRecordIconByRecordStatus(mSpeakPresenter.validAudioExist(currentPageIndex));
                }
                mSpeakViewWidget.addOnGlobalLayoutListener();
                addMaskView(mSpeakViewWidget, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT), false);
                View scoreView = getScoreView();
                if (scoreView != null) {
                    scoreView.setVisibility(View.VISIBLE);
                }
            }
        });

    }

    /**
     * Factory for the record panel, overridable by subclasses.
     */
    protected SpeakViewWidget createSpeakViewWidget() {
        return new SpeakViewWidget(this);
    }

    /**
     * Runs 6 or 10 s after playback starts; does nothing when the panel was already added or the
     * video is still playing.
     */
    private void autoShowRecord() {
        if (this.mHasAddedSpeakView || mSpeakPresenter.isVideoPlaying()) {
            return;
        }

        addSpeakView();
    }

    @Override
    public void playFlashCard(SimpleMediaPlayer mSimpleMediaPlayer, String audioFile) {
        mSimpleMediaPlayer.start(audioFile);
    }

    /**
     * Used on screen-off: stops a recording after REFRESH_DELAY and stops playback with the replay
     * button shown.
     */
    private void pauseAll() {
        if (null != mSpeakPresenter) {
            if (mSpeakPresenter.isAudioRecording()) {
                mCustomHandler.sendEmptyMessageDelayed(MSG_STOP_RECORD, REFRESH_DELAY);
            }

            stopVideoAudioPlay(true);
        }
    }


    //===============================surface start=========================================
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        CrashReporter.log("[surfaceCreated]...");

        // Hands the holder to the presenter only when its surface is valid; an invalid surface is
        // logged and the view is toggled.
        Surface surface = holder.getSurface();
        if (surface != null && surface.isValid()) {
            if (mSpeakPresenter != null) {
                mSpeakPresenter.surfaceCreated(holder);
            }
        } else {
            CrashReporter.log("[set visibility]...surface is inValid.");
            CrashReporter.logException(new Exception("Invalid surface view."));

            // 这一步应该会触发surface 重新创建，没有好的规避方法
            mSurfaceView.setVisibility(View.INVISIBLE);
            mSurfaceView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        CrashReporter.log("[surfaceChanged]");
        // A zero width or height means the video cannot be shown; the presenter handles that case.
        if (width == 0 || height == 0) {
            if (mSpeakPresenter != null) {
                mSpeakPresenter.handleMalFormedVideo();
            }
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The presenter lets go of the surface before it is released; a failing release is logged,
        // not thrown.
        if (mSpeakPresenter != null) {
            mSpeakPresenter.surfaceDestroyed(holder);
        }
        try {
            holder.getSurface().release();
        } catch (Exception e) {
            CrashReporter.logException(e);
        }
       CrashReporter.log("[surfaceDestroyed]");
    }

    //===============================surface end===========================================

    private void prepareVideoLogic() {
        if (hasVideoRecorded()) {
            justSetVideoSourceButNotPrepare();
            enableBtn(true);

            addSpeakView();
            addScoreView();
            if (mPageNum != null) {
                mPageNum.setVisibility(View.VISIBLE);
            }

            if (mBackBtn != null) {
                mBackBtn.setVisibility(View.VISIBLE);
            }
        } else {
            if (!mIsRedownload) {
                if (!isFinishing()) {
                    showCountDownPage();
                }
            }
        }
    }

    // 解析过templates
    private void updateView() {
        // Starts the clip download, sets up one presenter slot per sentence and labels the first
        // page, e.g. "1/4" for four sentences.
        mSpeakPresenter.downloadVideo(mTemplate.data._id, mTemplate.data.videourl);
        mSpeakPresenter.initContainer(mTemplate.data.sentences);
        mSentence = mTemplate.data.sentences;
        mPageNum.setText("1" + "/" + mSentence.size());
    }

    /**
     * 添加英文语句不同颜色显示
     */
    private void addCaptionsView() {
        // The caption is created once with id color_captions_view, 10 dp above the bottom centre;
        // later calls only swap its texts. Any failure, such as no template yet, is ignored and
        // leaves captions as they were.
        try {
            SpeakModelTemplate.VideoSentence videoSentence = mTemplate.data.sentences.get(currentPageIndex);
            if (getCaptionView() == null) {
                mCaptionsView = new CaptionsView(this);
                mCaptionsView.setId(R.id.color_captions_view);
                mCaptionsView.updateWithColorStyle();
                mCaptionsView.setEngTxt(videoSentence.et);
                mCaptionsView.setChineseTxt(videoSentence.ct);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.bottomMargin = DensityUtil.dpToPx(10);
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
                params.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
                mContainer.addView(mCaptionsView, params);
            } else {
                getCaptionView().setEngTxt(videoSentence.et);
                getCaptionView().setChineseTxt(videoSentence.ct);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * 常规状态下的captionsview
     */
    private CaptionsView getNormaCaptionslView() {
        // Full-width caption 150 dp above the bottom, created on first use and refilled on every
        // call from the sentence or the card; returns null when the current page's data is not
        // available.
        String englishTxt;
        String chineseTxt;

        CaptionsView captionsView = null;
        try {
            if (isShowVideo) {
                SpeakModelTemplate.VideoSentence videoSentence = mTemplate.data.sentences.get(currentPageIndex);
                englishTxt = videoSentence.et;
                chineseTxt = videoSentence.ct;
            } else {
                FlashCardModel flashCardModel = mFlashCardPlayList.get(currentPageIndex);
                englishTxt = flashCardModel.word;
                chineseTxt = flashCardModel.cword;
            }

            if (mNormalCaptionsView == null) {
                mNormalCaptionsView = new CaptionsView(this);
                mNormalCaptionsView.updateNormalColorStyle();
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.bottomMargin = DensityUtil.dpToPx(150);
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
                mContainer.addView(mNormalCaptionsView, params);
            }

            mNormalCaptionsView.setEngTxt(englishTxt);
            mNormalCaptionsView.setChineseTxt(chineseTxt);
            captionsView = mNormalCaptionsView;
        } catch (Exception e) {
        }

        return captionsView;
    }

    /**
     * Returns the stored score string of the current page, or null when absent or when the data is
     * missing; addScoreView parses it.
     */
    private String getScore() {
        String score = null;
        try {
            if (isShowVideo) {
                SpeakModelTemplate.VideoSentence videoSentence = mTemplate.data.sentences.get(currentPageIndex);
                score = videoSentence.score;
            } else {
                SpeakCardModelTemplete.SpeakSentence speakSentence = mSpeakCardModelTemplete.data.sentences.get(currentPageIndex);
                score = speakSentence.score;
            }
        } catch (Exception ignored) {
        }
        return score;
    }

    private void sendMsgPlayerVideo() {
        mCustomHandler.sendEmptyMessage(MSG_START_PLAY_VIDEO);
    }

    /**
     * Gives the presenter the cached file and asks it to pause once prepared, so a page with a
     * recording does not start playing by itself.
     */
    private void justSetVideoSourceButNotPrepare() {
        String filePath = KeyValueCache.getInstance().get(mTemplate.data._id);
        mSpeakPresenter.startAndPauseWhilePrepared(filePath);
    }

    private void setVideoSource() {
        try {
            String filePath = KeyValueCache.getInstance().get(mTemplate.data._id);
            this.mSpeakPresenter.setVideoSource(filePath);
        } catch (Exception e) {
        }
    }

    private void startPlayVideo() {
        try {
            setVideoSource();
        } catch (Exception ignored) {
        }
    }


    /**
     * True when the current template sentence has a non-empty audiourl; false when it is empty or
     * when the template or index is missing, since the exception is swallowed.
     */
    private boolean hasVideoRecorded() {

        boolean flag = false;
        try {
            com.alvetro.niuwa.logic.network.json.SpeakModelTemplate.VideoSentence videoSentence = mTemplate.data.sentences.get(currentPageIndex);

            if (!TextUtils.isEmpty(videoSentence.audiourl)) {
                flag = true;
            } else {
                flag = false;
            }

        } catch (Exception ignored) {
        }

        return flag;
    }

    /**
     * Card counterpart of hasVideoRecorded, reading mSpeakSentences.
     */
    private boolean hasFlashCardRecorded() {
        boolean flag = false;
        try {
            SpeakCardModelTemplete.SpeakSentence speakSentence = mSpeakSentences.get(currentPageIndex);

            if (!TextUtils.isEmpty(speakSentence.audiourl)) {
                flag = true;
            }
        } catch (Exception ignored) {
        }

        return flag;
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-applies immersive mode, which the system can clear while the screen is in the
        // background.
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


    @Override
    public void confirmExit() {
        sendCourseTaskExitReport();
        performExit();
    }

    /**
     * Sends nothing without a ticket; Step is the zero-based page index, e.g. 2 while the third
     * page is shown.
     */
    public void sendCourseTaskExitReport() {
        if(mTaskTicket != null) {
            Map<String, Object> property = new HashMap<>();
            property.put("ID", mTaskTicket.getTaskId());
            property.put("Position", mTaskTicket.getTaskPostion());
            property.put("Type", mTaskTicket.getTaskType());
            property.put("Step", currentPageIndex);
            property.put("Time", "Null");
            AnalyticsTracker.getInstance().trackEvent("Sub Lesson Exit", property);
        }


    }

    @Override
    public void cancel() {

    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Stored for MSG_START_PLAY_VIDEO, which starts playback only once the window has focus.
        this.hasFocus = hasFocus;
        if (hasFocus) {
            SystemUtils.applyImmersiveMode(this);
        }
    }

    @Override
    public void clickFlashCardItemToPlay() {
        if (mClickManager.isFastClick()) {
            return;
        }
        boolean shouldPlay = mSpeakViewWidget != null && mSpeakViewWidget.isTranslateUp() && !mSpeakViewWidget.isWaitingRecord() ? true : false;
        if (shouldPlay) {
            stopPlayAudioRecordAndResetProgress();
            if (mFlashCardPresenter != null) {
                mFlashCardPresenter.play(currentPageIndex, true);
            }
            hideSpeaViewAndScoreView();
        }
    }

    public void hideSpeaViewAndScoreView() {
        if(mSpeakViewWidget != null) {
            mSpeakViewWidget.setVisibility(View.INVISIBLE);
        }
        View scoreView = getScoreView();
        if (scoreView != null) {
            scoreView.setVisibility(View.INVISIBLE);
        }
    }

    public void showSpeaViewAndScoreView() {
        if(mSpeakViewWidget != null) {
            mSpeakViewWidget.setVisibility(View.VISIBLE);
        }
        View scoreView = getScoreView();
        if (scoreView != null) {
            scoreView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Scales every FlashCardFragment whose picture url equals that of the model at the index;
     * fragments are matched by picture, not by position.
     */
    private void scaleItem(int index) {
        if (mFlashCardAdapter != null) {
            FlashCardModel model = mFlashCardAdapter.getDataModel(index);
            if (model != null) {
                FragmentManager fm = getSupportFragmentManager();
                List<Fragment> lists = fm.getFragments();
                for (Fragment fragment : lists) {
                    if (fragment != null && fragment instanceof FlashCardFragment) {
                        String pick = ((FlashCardFragment) fragment).getPicUrl();
                        if (pick != null && pick.equals(model.pic)) {
                            ((FlashCardFragment) fragment).doScale();
                        }
                    }
                }
            }
        }
    }

    /**
     * Stops whichever of record playback and video is running; the flag says whether the replay
     * button should appear.
     */
    private void stopVideoAudioPlay(boolean isNeedShowReplayBtn) {
        if (mSpeakPresenter.isRecordPlaying()) {
            stopPlayAudioRecordAndResetProgress();
        }

        if (mSpeakPresenter.isVideoPlaying()) {
            mSpeakPresenter.onStopPlayVideo(isNeedShowReplayBtn);
        }
    }

    /**
     * Removes the polling message before stopping so the bar is not moved again after the reset.
     */
    private void stopPlayAudioRecordAndResetProgress() {
        if (mCustomHandler.hasMessages(MSG_UPDATE_PROGRESS)) {
            mCustomHandler.removeMessages(MSG_UPDATE_PROGRESS);
        }
        mSpeakPresenter.onStopPlayRecord(currentPageIndex);
        if(mSpeakViewWidget != null) {
            mSpeakViewWidget.setProgress(0);
        }
    }

    private void showLoadingProgress() {
        if (mProgressDialogFragment != null) {
            // Same guard as onEncodeStart: shown unless already added and hidden.
            if (!mProgressDialogFragment.isAdded() || !mProgressDialogFragment.isHidden()) {
                mProgressDialogFragment.showDialog(getSupportFragmentManager());
            }
        }
    }

    private void hideLoadingProgress() {
        if (mProgressDialogFragment != null && mProgressDialogFragment.isAdded()) {
            mProgressDialogFragment.dismissAllowingStateLoss();
        }
    }

    /**
     * Video mode sets the source and enables the controls; card mode reveals the container and
     * plays the current card, auto-advancing only when it has no recording. Failures are logged,
     * and the auto-show timer is scheduled in every case.
     */
    private void startPlay() {
        try {
            if (!isFinishing()) {
                if (isShowVideo) {
                    startPlayVideo();
                    enableBtn(true);
                } else {
                    mContainer.setVisibility(View.VISIBLE);
                    if (mFlashCardPresenter != null) {
                        mFlashCardPresenter.play(currentPageIndex, !hasFlashCardRecorded());
                    }
                }
            }
        } catch (Exception e) {
            CrashReporter.logException(e);
        }
        // 延时后自动显示录音界面
        long delay = isShowVideo ? AUTO_RECORD_DELAY_VIDEO : AUTO_RECORD_DELAY_CARD;
        mCustomHandler.sendEmptyMessageDelayed(MSG_ADD_SPEAK_VIEW_DELAY, delay);
    }

    /**
     * Overrides dispatchMessage rather than handleMessage, so every message meets the switch; a
     * Runnable passed to post has what 0, falls to the default branch, and super.dispatchMessage
     * runs it. Messages arriving after the activity is collected are dropped.
     */
    private static class RecordMessageHandler extends Handler {
        private WeakReference<SpeakActivity> activityRef;

        public RecordMessageHandler(SpeakActivity mSpeakActivityRef) {
            activityRef = new WeakReference<>(mSpeakActivityRef);
        }

        @Override
        public void dispatchMessage(Message msg) {
            if (activityRef == null || activityRef.get() == null) {
                return;
            }

            switch (msg.what) {
                case MSG_START_RECORD:
                    // Starts only when not already recording, so a duplicate message does nothing.
                    if (!activityRef.get().mSpeakPresenter.isAudioRecording()) {
                        activityRef.get().mSpeakPresenter.onStartAudioRecord(activityRef.get().currentPageIndex);
                    }
                    break;
                case MSG_STOP_RECORD:
                    // Stops only while recording, so the several delayed stop requests can overlap
                    // safely.
                    if (activityRef.get().mSpeakPresenter.isAudioRecording()) {
                        activityRef.get().mSpeakPresenter.onStopAudioRecord(activityRef.get().currentPageIndex);
                    }
                    break;
                case MSG_UPDATE_PROGRESS:
                    int currentPosition = activityRef.get().mSpeakPresenter.getRecordCurrentPos();
                    if(activityRef.get().mSpeakViewWidget != null) {
                        activityRef.get().mSpeakViewWidget.setProgress(currentPosition);
                    }

                    // Re-posting itself turns this case into a 200 ms loop until someone removes
                    // the message.
                    activityRef.get().mCustomHandler.sendEmptyMessageDelayed(MSG_UPDATE_PROGRESS, REFRESH_DELAY);
                    break;
                // Shows back button and page label and clears the background set during the
                // count-down; playback starts only with window focus, otherwise the message
                // retries after 200 ms.
                case MSG_START_PLAY_VIDEO:
                        if (activityRef.get().mBackBtn != null) {
                            activityRef.get().mBackBtn.setVisibility(View.VISIBLE);
                        }

                        if (activityRef.get().mPageNum != null) {
                            activityRef.get().mPageNum.setVisibility(View.VISIBLE);
                        }

                    if (activityRef.get().mSurfaceView != null) {
                        activityRef.get().mSurfaceView.setBackgroundResource(R.color.transparent);
                    }
                    if (activityRef.get().hasFocus) {
                        activityRef.get().startPlay();
                    } else {
                        activityRef.get().mCustomHandler.sendEmptyMessageDelayed(MSG_START_PLAY_VIDEO, 200);
                    }

                    break;
                case MSG_PLAY_AUDIO_RECORD:
                    activityRef.get().playRecordByXunFeiKeDa();
                    break;
                case MSG_ADD_MASK_VIEW:
                    /**
                     * 确定优先级
                     */
                    if (!activityRef.get().hasAddSpeakView()) {
                        PendingViewEntry obj = (PendingViewEntry) msg.obj;
                        activityRef.get().addView(obj);
                        return;
                    }

                    if (!activityRef.get().hasAddScoreView()) {
                        PendingViewEntry obj = (PendingViewEntry) msg.obj;
                        activityRef.get().addView(obj);
                        return;
                    }

                    PendingViewEntry obj = (PendingViewEntry) msg.obj;

                    // 评分成功之后需要移除原得分ui
                    if (obj.removeScoreView) {
                        View scroeView = activityRef.get().getScoreView();
                        if (scroeView != null) {
                            activityRef.get().mContainer.removeView(scroeView);
                        }
                    }

                    // speak view 之后就remove掉 下一页的btn
                    if (activityRef.get().isNextBtnVisible()) {
                        activityRef.get().hideNextBtn();
                    }

                    activityRef.get().addView(obj);
                    break;
                case MSG_DO_AFTER_SCORE_SOUND_PLAY:
                    if(activityRef.get().mSpeakViewWidget != null) {
                        activityRef.get().mSpeakViewWidget.doAfterPlayScoreSound();
                    }
                    break;
                case MSG_RESTORE_SPEAK_VIEW:
                    activityRef.get().removeScoreView();
                    activityRef.get().hideNextBtn();
                    break;
                case MSG_REMOVE_ALL_MASK_VIEW: {
                    activityRef.get().removeAllMaskView();
                }

                case MSG_ENABLE_PLAY:
                    activityRef.get().enablePlayFlashCardOrVideo();
                    break;
                case MSG_SHOW_COUNT_DOWN_DIALOG:
                    // A finishing screen cancels the count-down.
                    if (activityRef.get().isFinishing()) {
                        removeMessages(MSG_SHOW_COUNT_DOWN_DIALOG);
                        return;
                    }

                    // With mCounter 3: shows "3" and stores 2, then "2", then "1", one second
                    // apart; a second after "1" the counter is 0, the dialog closes and playback
                    // is requested, about 3 s in all.
                    if (activityRef.get().mCounter <= 0) {
                        try {
                            activityRef.get().mCountDownDlg.dismiss();
                        } catch (Exception e) {
                        }

                        sendEmptyMessage(MSG_START_PLAY_VIDEO);
                        return;
                    } else {
                        // 播放3 2 1音效
                        activityRef.get().playCountDownAudioEffect();
                        activityRef.get().mCountDownTv.setText("" + activityRef.get().mCounter--);
                        activityRef.get().showFadeAnimation(activityRef.get().mCountDownTv);
                        sendMessageDelayed(obtainMessage(MSG_SHOW_COUNT_DOWN_DIALOG), 1000);

                    }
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

    /**
     * Toggles recording on the panel, as if its record button were pressed.
     */
    private void autoRecord() {
        if(mSpeakViewWidget != null) {
            mSpeakViewWidget.toggleRecord();
        }
    }

    private void playCountDownAudioEffect() {
        if(mSoundPool != null) {
            mSoundPool.playSound(countingSoundId);
        }
    }

    /**
     * Holds the activity weakly; screen-off pauses recording and playback, and screen-on does
     * nothing.
     */
    static class ScreenReceiver extends BroadcastReceiver {
        private WeakReference<SpeakActivity> activityRef;

        public ScreenReceiver(SpeakActivity activity) {
            this.activityRef = new WeakReference<SpeakActivity>(activity);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (activityRef.get() == null) {
                return;
            }
            if (activityRef.get() == null) {
                return;
            }

            String action = intent.getAction();

            if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                activityRef.get().pauseAll();
            } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
            }
        }
    }

    @Override
    public void addMaskView(View child, FrameLayout.LayoutParams fl, boolean removeScoreView) {
        PendingViewEntry obj = new PendingViewEntry(child, fl, removeScoreView);
        Message msg = mCustomHandler.obtainMessage(MSG_ADD_MASK_VIEW);
        msg.obj = obj;
        mCustomHandler.sendMessageDelayed(msg, 300);
    }

    @Override
    public void playRecordFile(String currentSaveAudioFilePath) {
        if (mCustomHandler.hasMessages(MSG_PLAY_AUDIO_RECORD)) {
            mCustomHandler.removeMessages(MSG_PLAY_AUDIO_RECORD);
        }
        mCustomHandler.sendEmptyMessage(MSG_PLAY_AUDIO_RECORD);
    }

    /**
     * Carries a view to add, its layout params and whether the previous score view must be removed
     * first.
     */
    static class PendingViewEntry {

        public PendingViewEntry(View viewToAdd, FrameLayout.LayoutParams fl, boolean remoceScoreView) {
            this.view = viewToAdd;
            this.layoutParams = fl;
            this.removeScoreView = remoceScoreView;
        }

        public boolean removeScoreView;
        public View view;
        public FrameLayout.LayoutParams layoutParams;
    }

    @Override
    public void onClickNextBtn() {

        // 停止录音0
        if (mSpeakPresenter != null) {
            mSpeakPresenter.onStopPlayRecord(currentPageIndex);
        }

        if (isLastPage() == false) {
            currentPageIndex++;

            // scroll to next slide if is flashcard
            if (isShowVideo) {
                if (mSpeakPresenter != null) {
                    mSpeakPresenter.onStartPlayVideo(this.mTemplate.data.sentences.get(currentPageIndex).start, this.mTemplate.data.sentences.get(currentPageIndex).end);
                    if (!hasVideoRecorded()) {
                        mSpeakPresenter.onResumePlayVideo();
                    } else {
                        addSpeakView();
                    }
                }
                // The score view is removed for a page without a recording and re-added from the
                // stored score otherwise.
                if (getScoreView() != null && !hasVideoRecorded()) {
                    mContainer.removeView(getScoreView());

                } else {
                    addScoreView();
                }
                // Addition happens before string joining: index 1 of 5 sentences gives 2 + "/" +
                // 5, i.e. "2/5".
                mPageNum.setText(currentPageIndex + 1 + "/" + mSentence.size());
            } else {

                if (mSpeakPresenter != null) {
                    mFlashCardViewPager.setCurrentItem(currentPageIndex);
                    if (!hasFlashCardRecorded()) {
                        mFlashCardPresenter.play(currentPageIndex, true);
                    } else {
                        addSpeakView();
                    }
                }

                // show word view and score view
                if (getScoreView() != null && !hasFlashCardRecorded()) {
                    mContainer.removeView(getScoreView());
                } else {
                    addScoreView();
                }

                if (!CollectionUtils.isEmpty(mFlashCardPlayList)) {
                    mPageNum.setText(currentPageIndex + 1 + "/" + mFlashCardPlayList.size());
                }
            }
        } else {
            doAfterCourseDone();
        }

    }

    /**
     * The stored score is parsed with Integer.parseInt; a missing widget, no score or non-numeric
     * text adds nothing, since the exception is swallowed.
     */
    private void addScoreView() {
        try {
            if (getScore() != null && mSpeakViewWidget != null) {
                mSpeakViewWidget.addScoreView(Integer.parseInt(getScore()), false);
            }

        } catch (Exception ignored) {

        }
    }

    /**
     * Disables the controls and stops playback. A recording still running only gets a delayed stop
     * here; with no recording running, the upload starts now.
     */
    public void doAfterCourseDone() {
        enableBtn(false);

        // 停止播放录音
        if (mSpeakPresenter != null) {
            if (mSpeakPresenter.isVideoPlaying()) {
                mSpeakPresenter.onStopPlayVideo(true);
            }

            if (mSpeakPresenter.isRecordPlaying()) {
                stopPlayAudioRecordAndResetProgress();
            }

            if (mSpeakPresenter.isAudioRecording()) {
                mCustomHandler.sendEmptyMessageDelayed(MSG_STOP_RECORD, REFRESH_DELAY);
            } else {
                executeUpload();
            }
        }

    }

    @Override
    public boolean isLastPage() {
        boolean flag = false;
        try {
            if (isShowVideo) {
                if (currentPageIndex == mTemplate.data.sentences.size() - 1) {
                    flag = true;
                }
            } else {
                if (currentPageIndex == mFlashCardPlayList.size() - 1) {
                    flag = true;
                }
            }

        } catch (Exception ignored) {
        }

        return flag;
    }

    @Override
    public void onStopEvluate() {
        if (isShowVideo) {
            mVideoPlayBtn.setVisibility(View.GONE);
        }
        mSpeakPresenter.addToAudioList(currentPageIndex, mAudioSavePath);
    }

    @Override
    public void onResult(int score, Result result) {
        if (mSpeakPresenter != null) {
            mSpeakViewWidget.changeRecordIconByRecordStatus(mSpeakPresenter.validAudioExist(currentPageIndex));
        }
        if(mSpeakViewWidget != null) {
            mSpeakViewWidget.disableRecordButton();
        }

        putScore(currentPageIndex, score);
    }

    @Override
    public void checkVideoPlay() {
        if (mSpeakPresenter.isVideoPlaying()) {
            mSpeakPresenter.checkVideoPlay();
        }
    }

    @Override
    public void onEndOfOpenRecordUI() {
        if (isShowVideo) {
            showVideoPlayBtnWithOutReplay();
        } else {
            if(mFlashCardMaskView != null) {
                mFlashCardMaskView.setOnTouchListener(mNoTouchListener);
                mFlashCardMaskView.setVisibility(View.VISIBLE);
            }
        }

        if (getNormaCaptionslView() != null) {
            getNormaCaptionslView().setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the play button and shows the mask.
     */
    public void showVideoPlayBtnWithOutReplay() {
        if (mVideoPlayBtn != null) {
            mVideoPlayBtn.setVisibility(View.GONE);
        }

        if (mVideoMask != null) {
            mVideoMask.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The play button shows only when a recording exists; the mask is shown either way.
     */
    public void showVideoPlayBtnWithReplay(boolean recordExist) {
        if (mVideoPlayBtn != null) {
            if (recordExist) {
                mVideoPlayBtn.setVisibility(View.VISIBLE);
            } else {
                mVideoPlayBtn.setVisibility(View.GONE);
            }
        }

        if (mVideoMask != null) {
            mVideoMask.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onEndOfTranslateUI() {
        if (getNormaCaptionslView() != null) {
            getNormaCaptionslView().setVisibility(View.GONE);
        }
        if (isShowVideo) {
            if (mVideoMask != null) {
                mVideoMask.setVisibility(View.VISIBLE);
            }
        } else {
            mFlashCardMaskView.setOnTouchListener(mNoTouchListener);
            mFlashCardMaskView.setVisibility(View.VISIBLE);
        }

        if (mEvaluateScoreTips != null) {
            mEvaluateScoreTips.setVisibility(View.VISIBLE);
        }
    }

    /**
     * translateUI 以外的其他页面
     */
    @Override
    public void onEndOfShowPartOfRecordUI() {
        // Like onEndOfTranslateUI without the score tip, and the card mask here lets taps through
        // to the card.
        if (getNormaCaptionslView() != null) {
            getNormaCaptionslView().setVisibility(View.GONE);
        }
        if (isShowVideo) {
            if (mVideoMask != null) {
                mVideoMask.setVisibility(View.VISIBLE);
            }
        } else {
            mFlashCardMaskView.setOnTouchListener(canTouchListener);
            mFlashCardMaskView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void startRecordByChiShen() {
        if (this.mChiShenRecorder != null) {
            this.mChiShenRecorder.startRecordByChiShen(getEvluateStr(), getSaveFileName());
        }
    }

    @Override
    public void stopRecordByChiShen() {
        if (this.mChiShenRecorder != null) {
            this.mChiShenRecorder.stopRecordByChiShen();
        }
    }


    @Override
    public void onStartRecord() {
        // pause video
        stopVideoAudioPlay(false);
    }

    @Override
    public void onBiginOfSpeech() {
        mCustomHandler.sendEmptyMessage(MSG_RESTORE_SPEAK_VIEW);
    }

    @Override
    public void onStartProgressAnim() {
        if (isShowVideo) {
            if (mVideoPlayBtn != null) {
                mVideoPlayBtn.setEnabled(false);
                mVideoPlayBtn.setVisibility(View.GONE);
            }
        } else {
            getCurrentFlashCardFragment().disablePlayFlashCard();
        }

        if (mBackBtn != null) {
            mBackBtn.setEnabled(false);
        }

        if (mEvaluateScoreTips != null) {
            mEvaluateScoreTips.setVisibility(View.GONE);
        }
    }

    @Override
    public void onEndOfProgressAnim(int scoreNum) {
        // E.g. score 55 picks the try-again sound, so the play control and the widget's follow-up
        // both wait 3000 ms.
        int soundId = getSoundByScore(scoreNum);
        playSound(soundId);

        if (mBackBtn != null) {
            mBackBtn.setEnabled(true);
        }
        sendMessageEnablePlay(soundId);
        sendMessDoAfterPalyScoreSound(soundId);
    }

    private void sendMessageEnablePlay(int soundId) {
        // Replaces any pending request so only one enable runs.
        if (mCustomHandler.hasMessages(MSG_ENABLE_PLAY)) {
            mCustomHandler.removeMessages(MSG_ENABLE_PLAY);
        }
        mCustomHandler.sendEmptyMessageDelayed(MSG_ENABLE_PLAY, getDelayTimeBySound(soundId));
    }

    private void sendMessDoAfterPalyScoreSound(int soundId) {
        // Replaces any pending request so the follow-up runs once.
        if (mCustomHandler.hasMessages(MSG_DO_AFTER_SCORE_SOUND_PLAY)) {
            mCustomHandler.removeMessages(MSG_DO_AFTER_SCORE_SOUND_PLAY);
        }
        mCustomHandler.sendEmptyMessageDelayed(MSG_DO_AFTER_SCORE_SOUND_PLAY, getDelayTimeBySound(soundId));
    }

    private long getDelayTimeBySound(int soundId) {
        // Try-again 3 s, good-job 2 s, great and excellent 1 s; perfect or any other id gets the 1
        // s default.
        long millis = 1000;

        if(soundId == mTryAgainSoundId) {
            millis = 3000;
        } else if(soundId == mGoodJobSoundId) {
            millis = 2000;
        } else if(soundId == mGreatSoundId) {
            millis = 1000;
        } else if(soundId == mExcellentSoundId) {
            millis = 1000;
        }

        return millis;
    }

    private void enablePlayFlashCardOrVideo() {
        if (isShowVideo) {
            if (null != mVideoPlayBtn) {
                mVideoPlayBtn.setEnabled(true);
                mVideoPlayBtn.setVisibility(View.VISIBLE);
            }
        } else {
            if (getCurrentFlashCardFragment() != null) {
                getCurrentFlashCardFragment().enablePlayFlashCard();
            }
        }
    }

    @Override
    public ClickManager getClickManager() {
        return this.mClickManager;
    }

    private int getSoundByScore(int scoreNum) {
        // Below 60 try again, 60 to 69 good job, 70 to 79 great, 80 to 89 excellent, 90 and above
        // perfect; e.g. 75 gives great.
        return scoreNum < 60 ? mTryAgainSoundId :
            scoreNum >= 60 && scoreNum < 70 ? mGoodJobSoundId :
                scoreNum >= 70 && scoreNum < 80 ? mGreatSoundId :
                    scoreNum >= 80 && scoreNum < 90 ? mExcellentSoundId : mPerfectSoundId;
    }

    @Override
    public String getEvluateStr() {
        String evluateStr;
        try {
            evluateStr = null;
            if (isShowVideo) {
                if (mTemplate != null && mTemplate.data != null && mTemplate.data.sentences != null) {
                    SpeakModelTemplate.VideoSentence videoSentence = mTemplate.data.sentences.get(currentPageIndex);
                    mAudioSavePath = ChiShenRecorderWrapper.DEFAULT_STORAGE_PATH + "/" + videoSentence._id + ".wav";
                    evluateStr = videoSentence.et;
                }
            } else {
                FlashCardModel model = this.mFlashCardAdapter.getDataModel(currentPageIndex);
                this.mAudioSavePath = ChiShenRecorderWrapper.DEFAULT_STORAGE_PATH + "/" + model._id + ".wav";
                if (model != null && !TextUtils.isEmpty(model.word)) {
                    evluateStr = model.word;
                }
            }

        } catch (Exception ignored) {
            evluateStr = "";
        }

        return evluateStr;
    }

    @Override
    public String getSaveFileName() {
        String fileName = "";
        try {
            if (isShowVideo) {
                SpeakModelTemplate.VideoSentence videoSentence = mTemplate.data.sentences.get(currentPageIndex);
                fileName = videoSentence._id;
            } else {
                FlashCardModel flashCardModel = mFlashCardPlayList.get(currentPageIndex);
                fileName = flashCardModel._id;
            }

        } catch (Exception ignored) {
        }

        return fileName;
    }

    @Override
    public void onEndOfSpeech() {
        mSpeakPresenter.addToAudioList(currentPageIndex, mAudioSavePath);
    }

    public void removeScoreView() {
        // Removes the score view only when the container currently holds one.
        if (hasAddScoreView()) {
            View view = getScoreView();
            if (mContainer != null && view != null) {
                mContainer.removeView(view);
            }
        }
    }

    /**
     * 加上弹窗 指定位置
     *
     * @param obj
     */
    public void addView(PendingViewEntry obj) {
        // A view can have only one parent, so it is detached from any previous container before
        // being added.
        if (obj.view.getParent() != null) {
            ViewGroup container = (ViewGroup) obj.view.getParent();
            container.removeView(obj.view);
        }
        mContainer.addView(obj.view, obj.layoutParams);
    }


    /**
     * Finds the score view by id among the container's direct children; null if absent.
     */
    private View getScoreView() {
        View view = null;

        for (int i = 0; i < mContainer.getChildCount(); i++) {
            view = mContainer.getChildAt(i);
            if (view.getId() == R.id.score_view) {
                return view;
            }
        }
        return null;
    }


    /**
     * Checks by type, so any SpeakViewWidget child counts.
     */
    private boolean hasAddSpeakView() {


        for (int i = 0; i < mContainer.getChildCount(); i++) {
            View view = mContainer.getChildAt(i);
            if (view instanceof SpeakViewWidget) {
                return true;
            }
        }

        return false;
    }

    private SpeakViewWidget getSpeakView() {
        SpeakViewWidget speakViewWidget = null;

        for (int i = 0; i < mContainer.getChildCount(); i++) {
            View view = mContainer.getChildAt(i);
            if (view instanceof SpeakViewWidget) {
                speakViewWidget = (SpeakViewWidget) view;
                return speakViewWidget;
            }
        }

        return speakViewWidget;
    }

    private boolean hasAddScoreView() {
        for (int i = 0; i < mContainer.getChildCount(); i++) {
            View view = mContainer.getChildAt(i);
            if (view.getId() == R.id.score_view) {
                return true;
            }
        }

        return false;
    }

    @Override
    public void onRefreshButtonClick() {
        if (isShowVideo) {
            requestSpeak();
        } else {//flash card presenter
            if (mFlashCardPresenter != null) {
                mFlashCardPresenter.doServerRequest();
            }
        }
    }

    /**
     * Fades the view out and back in over 500 ms, used on each count-down digit.
     */
    public void showFadeAnimation(View mErrorContentLayout) {
        com.nineoldandroids.animation.ObjectAnimator.ofFloat(mErrorContentLayout, "alpha", new float[]{1f, 0f, 1f})
            .setDuration(500L)
            .start();
    }

    @Override
    public void onErrorPageBackBtnClick() {
        onBackPressed();
    }

    /**
     * Finds the fragment whose picture url matches the current card; returns null when none
     * matches or on any failure.
     */
    public FlashCardFragment getCurrentFlashCardFragment() {
        try {
            FlashCardModel model = mFlashCardAdapter.getDataModel(currentPageIndex);
            if (model != null) {
                FragmentManager fm = getSupportFragmentManager();
                List<Fragment> lists = fm.getFragments();
                for (Fragment fragment : lists) {
                    if (fragment != null && fragment instanceof FlashCardFragment) {
                        String pick = ((FlashCardFragment) fragment).getPicUrl();
                        if (pick != null && pick.equals(model.pic)) {
                            FlashCardFragment f = (FlashCardFragment) fragment;
                            return f;
                        }
                    }
                }
            }
        } catch (Exception e) {
            return null;
        }
        return null;
    }

    /**
     * Receives the flash-card presenter's callbacks in card mode and forwards them into the
     * activity's state.
     */
    class FlashCardViewCallback implements FlashCardView {

        @Override
        public void changeVPView(int currentPos) {

        }

        @Override
        public void onDoScaleAnimation(int currentPos) {
            scaleItem(currentPos);
        }

        @Override
        public void updateVPData(ArrayList<FlashCardModel> mPlayList) {
            mFlashCardPlayList = mPlayList;

            if (mFlashCardAdapter != null) {
                mFlashCardAdapter.updateData(mPlayList);
            }
            // 找到当前页面
            prepareFlashCardLogic();
            if (!CollectionUtils.isEmpty(mPlayList)) {
                mPageNum.setText("1/" + mPlayList.size());
            }
        }

        @Override
        public void onNetworkResponse() {

        }

        @Override
        public void onNetworkError() {
            if(mSuperView != null) {
                mSuperView.showError();
            }
        }

        @Override
        public void enableButton(boolean enable) {

        }

        @Override
        public void onSubCourseReportSucceed(UnitDataTemplate unitDataTemplate, String rid) {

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

        @Override
        public void onUpdateSpeakCardModelTemplete(SpeakCardModelTemplete speakCardModelTemplete) {

        }

        @Override
        public void onFlashCardPlayComplete(int position) {
            if (hasFlashCardRecorded() || mSpeakPresenter.validAudioExist(currentPageIndex)) {
                showSpeaViewAndScoreView();
            } else {
                addSpeakView();
                if (mCustomHandler != null) {
                    mCustomHandler.sendEmptyMessageDelayed(MSG_AUTO_RECORD, 300);
                    if(mSpeakViewWidget != null) {
                        mSpeakViewWidget.setWaitingRecord(true);
                    }
                }
            }
            showFlashCardMask();
            FlashCardFragment flashCardFragment = getCurrentFlashCardFragment();
            if (flashCardFragment != null) {
                flashCardFragment.hideTitleContainer();
            }
        }

        @Override
        public rx.subscriptions.CompositeSubscription getSubscriptions() {
            return SpeakActivity.this.getSubscriptions();
        }

        @Override
        public boolean isChannelShowing() {
            return false;
        }

        @Override
        public void onPrepared() {
            FlashCardFragment flashCardFragment = getCurrentFlashCardFragment();
            if (flashCardFragment != null) {
                flashCardFragment.showTitleContainer();
            }

            hideFlashCardMask();
        }
    }

    /**
     * A first card that already has a recording goes straight to mask, record panel and score.
     */
    public void prepareFlashCardLogic() {
        if (hasFlashCardRecorded() || mSpeakPresenter.validAudioExist(currentPageIndex)) {
            showFlashCardMask();
            addSpeakView();
            addScoreView();
        }
    }

    private void showFlashCardMask() {
        if(mFlashCardMaskView != null) {
            mFlashCardMaskView.setVisibility(View.VISIBLE);
        }
    }

    private void hideFlashCardMask() {
        if(mFlashCardMaskView != null) {
            mFlashCardMaskView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStarted() {
        SpeakActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onBiginOfSpeech();
            }
        });
    }

    @Override
    public void onStopped() {
        SpeakActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    @Override
    public void onData(byte[] bytes, int len) {

    }

    @Override
    public void onError() {
        SystemMsgService.show(getApplicationContext().getString(R.string.record_failed));
        SpeakActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(mSpeakViewWidget != null) {
                    mSpeakViewWidget.onError();
                }
            }
        });
    }

    @Override
    public void onRun(final String result) {
        SpeakActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RecordTemplete mResultTemplate = JsonHelper.fromJson(result, RecordTemplete.class);
                if (mResultTemplate.isVolumeCallBack()) {
                    if(mSpeakViewWidget != null) {
                        mSpeakViewWidget.changeVolumeIcon(mResultTemplate.sound_intensity);
                    }
                } else {
                    if (!mResultTemplate.isErrorResult()) {
                        int score = mResultTemplate.result.overall;
                        score = mResultTemplate.processScore(score);
                        // 更新录音时候的评分分数

                        if(mSpeakViewWidget != null) {
                            mSpeakViewWidget.changeVolumeIcon(0.0);
                            Result scoreResult = new Result();
                            scoreResult.content = mResultTemplate.getRefTextString();
                            mSpeakViewWidget.onScoreAnswer(score, scoreResult);
                            onResult(score, scoreResult);
                        }

                        if (SpeakActivity.this.mChiShenRecorder != null) {
                            mSpeakPresenter.addToAudioList(currentPageIndex, mChiShenRecorder.getWavePath());
                        }
                    } else {

                        if(mSpeakViewWidget != null) {
                            mSpeakViewWidget.onError();
                        }
                        if ("40092".equals(mResultTemplate.errId)) {
                            NoticeDialogFragment noticeFragment = NoticeDialogFragment.getInstance(getSupportFragmentManager());
                            noticeFragment.show(getSupportFragmentManager());
                        } else {
                            SystemMsgService.show(mResultTemplate.error);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onInitFailed() {
        SpeakActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                NoticeDialogFragment noticeFragment = NoticeDialogFragment.getInstance(getSupportFragmentManager(), R.layout.layout_chishen_init, 0.4);
                noticeFragment.show(getSupportFragmentManager());
                if(mSpeakViewWidget != null) {
                    mSpeakViewWidget.onError();
                }

            }
        });
    }

    @Override
    public void onHomePressed() {
        if(mSpeakPresenter != null && mSpeakPresenter.isRecordPlaying()) {
            this.stopPlayAudioRecordAndResetProgress();
        }
    }

    @Override
    public void onHomeLongPressed() {

    }

    private Dialog getCountDownDlg() {
        // Closes the dialog if it is open; it is created once, full screen and not cancellable,
        // and mCountDownTv is bound at creation.
        if(mCountDownDlg != null && mCountDownDlg.isShowing()) {
            mCountDownDlg.dismiss();
        }

        if(mCountDownDlg == null) {
            mCountDownDlg = new Dialog(this, R.style.FullScreenDialog);
            View contentView = View.inflate(this, R.layout.layout_dialog_gray, null);
            mCountDownTv = (TextView) contentView.findViewById(R.id.count_down_num);
            mCountDownDlg.setContentView(contentView);
            mCountDownDlg.setCancelable(false);
            mCountDownDlg.setCanceledOnTouchOutside(false);
        }

        return mCountDownDlg;
    }

    private void showCountDownPage() {
        // The surface gets the page colour during the count-down; MSG_START_PLAY_VIDEO sets it
        // back to transparent.
        if(isShowVideo) {
            if(mSurfaceView != null) {
                mSurfaceView.setBackgroundResource(R.color.speak_color);
            }
        }

        mCountDownDlg = getCountDownDlg();
        // The count-down runs only for a sub-lesson that exists and is not completed; otherwise
        // playback is requested at once.
        if(mSub != null && !mSub.isCompleted()) {
            mCountDownDlg.show();
            mCounter = COUNT_DOWN_NUM;
            mCustomHandler.sendEmptyMessage(MSG_SHOW_COUNT_DOWN_DIALOG);
        } else {
            mCustomHandler.sendEmptyMessage(MSG_START_PLAY_VIDEO);
        }
    }

    /**
     * Registered in onCreate and unregistered in onDestroy through stopHomeKeyWatcher.
     */
    public void addHomeKeyWatcher() {
        mHomeKeyWatcher = new HomeKeyWatcher(this);
        mHomeKeyWatcher.setListener(this);
        mHomeKeyWatcher.register();
    }

    public void stopHomeKeyWatcher() {
        if(mHomeKeyWatcher != null) {
            mHomeKeyWatcher.unregister();
        }
    }


}
