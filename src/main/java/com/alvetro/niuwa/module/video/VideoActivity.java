/*
 * Runs video playback as the view half of an MVP pair. The presenter owns the media player,
 * channel data, favorites and reporting, and calls back through the VideoView methods here. This
 * activity keeps a portrait and a landscape control set that mirror each other, sizes the
 * SurfaceView, and passes taps, seeks and surface events to the presenter. Timed UI work goes
 * through MessageHandler (controller fade, progress, spinner, alerts), a separate one-second
 * TimeRunnable drives the watch-time limit, and two weak-referenced runnables make the
 * press-and-hold child-lock release. A launch either plays one resource id (mRid set) or a channel
 * (mRid empty), and that choice steers titles, next/previous buttons, completion and exit, which
 * always ends in performExit and its background report task.
 */
package com.alvetro.niuwa.module.video;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.alvetro.niuwa.AppContext;
import com.alvetro.niuwa.MyApplication;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.base.BaseMvpActivity;
import com.alvetro.niuwa.common.dialog.AudioVideoNetworkDialog;
import com.alvetro.niuwa.common.dialog.BaseNoticeDialog;
import com.alvetro.niuwa.common.dialog.ProgressDialogFragment;
import com.alvetro.niuwa.common.dialog.WheelDialogFragment;
import com.alvetro.niuwa.common.util.CrashReporter;
import com.alvetro.niuwa.common.util.NetworkUtil;
import com.alvetro.niuwa.common.util.PrefsUtils;
import com.alvetro.niuwa.common.util.StringUtils;
import com.alvetro.niuwa.common.util.SystemUtils;
import com.alvetro.niuwa.common.util.xutils.ClickManager;
import com.alvetro.niuwa.common.util.xutils.util.PlayTimeLimit;
import com.alvetro.niuwa.logic.analytics.AnalyticsTracker;
import com.alvetro.niuwa.logic.bus.RxBus;
import com.alvetro.niuwa.logic.bus.event.SourceEvent;
import com.alvetro.niuwa.logic.bus.event.TicketEvent;
import com.alvetro.niuwa.logic.bus.event.UnitEvent;
import com.alvetro.niuwa.logic.cache.FavoriteCache;
import com.alvetro.niuwa.logic.limit.VideoTimeControl;
import com.alvetro.niuwa.logic.login.UserInfoManager;
import com.alvetro.niuwa.logic.network.json.AbstractResData;
import com.alvetro.niuwa.logic.network.json.LessonProgressTemplate;
import com.alvetro.niuwa.logic.network.json.Lessons;
import com.alvetro.niuwa.logic.network.json.SingleVideoData;
import com.alvetro.niuwa.logic.network.json.UnitDataTemplate;
import com.alvetro.niuwa.logic.network.json.VideoChannelTemplate;
import com.alvetro.niuwa.logic.playback.VideoPlayManager;
import com.alvetro.niuwa.logic.playtime.VideoWatchTimer;
import com.alvetro.niuwa.module.album.multi_image_selector.utils.TimeUtils;
import com.alvetro.niuwa.module.course.main.fragment.AudioVideoShareFragment;
import com.alvetro.niuwa.module.course.main.fragment.OnCourseExitFragment;
import com.alvetro.niuwa.module.course.model.SubCourseTicket;
import com.alvetro.niuwa.module.game.GameExitFragment;
import com.alvetro.niuwa.module.game.GuavatarRewardDialog;
import com.alvetro.niuwa.module.interfaces.ChannelSelectInfo;
import com.alvetro.niuwa.module.interfaces.IChannelActionListener;
import com.alvetro.niuwa.module.mcphonics.detail.Model.McPcSubTaskTicket;
import com.alvetro.niuwa.module.onboading.OnBoardingIntentHelper;
import com.alvetro.niuwa.module.settings.login.SignInActivity;
import com.alvetro.niuwa.module.share.ShareDialogFragment;
import com.alvetro.niuwa.module.unit.fragment.CourseFinishAnimDlg;
import com.alvetro.niuwa.module.video.fragment.VideoChannelListFragment;
import com.alvetro.niuwa.module.video.presenter.VideoPresenter;
import com.alvetro.niuwa.module.video.presenter.VideoView;
import com.alvetro.niuwa.module.video.render.ConnectDialog;
import com.alvetro.niuwa.module.video.render.listener.IRenderChooserAction;
import com.alvetro.niuwa.module.video.render.model.RenderInfo;
import com.alvetro.niuwa.services.SystemMsgService;
import com.alvetro.niuwa.watchers.NetworkStateWatcher;
import com.alvetro.niuwa.watchers.ScreenStateWatcher;
import com.kyleduo.switchbutton.SwitchButton;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import rx.functions.Action1;

/**
 * The activity is its own presenter view (getUi returns this) and its own listener for clicks,
 * touches, seek bars, surface callbacks, animations, network state and screen state. Most members
 * are therefore callbacks whose timing is set by the framework or the presenter, not by this
 * class, so any of them may run while views from initUI or the tools dialog are still missing.
 */
public class VideoActivity extends BaseMvpActivity<VideoPresenter, VideoView> implements
        ComponentCallbacks,
        AudioManager.OnAudioFocusChangeListener,
        SurfaceHolder.Callback,
        View.OnClickListener,
        View.OnTouchListener,
        Animation.AnimationListener,
        SeekBar.OnSeekBarChangeListener,
        OnCourseExitFragment.OnExitCallback,
        GameExitFragment.CallBack, IChannelActionListener, VideoView, NetworkStateWatcher.NetworkStateListener, ScreenStateWatcher.ScreenStateListener {

    private static final String TAG = VideoActivity.class.getSimpleName();
    public static final int BEGIN_RECORD_TIME = 0;
    /**
     * These are "what" codes for MessageHandler, together with MSG_FADE_CHILDREN_LOCKER and
     * MSG_SHOW_VIDEO_CHANNEL declared further down. Each value must stay distinct, because
     * handleMessage switches on them and removeMessages and hasMessages match by code, so a shared
     * value would let one timer cancel another.
     */
    private static final int FADE_OUT = 1;
    private static final int SHOW_PROGRESS = 2;
    private static final int SHOW_ALERT = 3;
    private static final int ALERT_FADE = 4;
    private static final int MSG_HIDE_PB = 5;
    private static final int MSG_SHOW_PB = 6;
    private static final int MSG_PAUSE_VIDEO_PLAY = 9;

    /**
     * Delay in milliseconds before the landscape controls and the unlock button hide themselves;
     * used by prepareForFadeOut and prepareChildrenLockerFadeOut.
     */
    private static final int S_DEFAULT_TIMEOUT = 3000;
    /**
     * Width over height of a 16:9 frame. It sets the portrait container height (screen width
     * divided by it, e.g. 1080 gives 607) and is the fallback shape in requestSurfaceLayout when
     * the video or container size is unknown.
     */
    private static final float W_H_16_9_RATIO = 1.7777778f;
    public static final String IS_WATCH = "IS_WATCH";
    /**
     * Bundle keys shared with the channel list fragment: gotoChannelSelect writes the channel id,
     * title, index and level under these names, and onShowVideoChannel adds the channel data list.
     */
    public static final String KEY_CHANNEL = "channel";
    public static final String KEY_INDEX = "index";
    public static final String KEY_CHANNEL_TTL = "title";
    public static final String KEY_CHANNEL_DATA = "channel_data";
    public static final String REMAINING_TIME = "remaining_time";
    /**
     * Request code for the search screen; onActivityResult matches it to read either the chosen
     * result or the state of a cancelled search.
     */
    public static final int SEARCH_VIDEO = 4096;

    public static final String KEY_LEVEL = "LEVEL";

    private View mRoot;
    private TextView mCurrentTimeTv;
    private TextView mTotalTimeTv;
    private String mChannelId;
    private String mChannelTitle;
    private TextView mChannelName;
    private ImageView moreToolsBtnLand;
    private ImageView moreToolsBtn;
    private View mMenu;
    private View mMenuLand;
    private boolean mLastHasNetWork;
    private Animation mScaleAnimation;
    private TextView mChannelNameLand;
    private ImageView mFavVideo;
    private ImageView mFavVideoLand;
    private ImageView mPlayBtn;
    private ImageView mPlayNextBtn;
    private ImageView mPlayPreBtn;
    private SeekBar mSeekBar;
    /**
     * True while the user holds a seek bar thumb; setProgress and onProgressUpdate skip updates
     * then, so playback ticks don't move the thumb under the finger.
     */
    private boolean mDragging;
    /**
     * Length of the current video in milliseconds as last given to setProgress, never negative;
     * seek targets are this value scaled by the bar position out of 1000.
     */
    private long mDuration;
    /**
     * Whether the controller counts as visible. onProgressUpdate forwards positions only while it
     * is true, and in landscape a surface tap uses it to decide between showing and hiding.
     */
    private boolean mShowing;
    private RelativeLayout mSeekBarPortaitControllerContainer;
    private RelativeLayout titleContainer;
    private LinearLayout mBottomMediaControllContainer;
    /**
     * Video frame size from onPrepareAdjustVideoSize; requestSurfaceLayout fits the surface to
     * this shape and falls back to 16:9 while either value is zero.
     */
    int mVideoHeight;
    int mVideoWidth;
    private TextView mCurrentTimeTvLand;
    private TextView mTotalTimeTvLand;
    private ImageView mPlayBtnLand;
    private ImageView mPlayNextBtnLand;
    private ImageView mPlayPreBtnLand;
    private SeekBar mSeekBarLand;
    private LinearLayout mediaControllerLand;
    private View mSurfaceCover;
    private ImageView mMirrorRenderBtnLand;
    private TextView shareTipsTv;
    private ImageView mShareBtn;
    private TextView mShowListTip;

    /**
     * Single resource id being played; null or empty means channel mode. It decides the channel
     * label, next/previous visibility, the loop option, what happens on completion and how exit is
     * logged.
     */
    String mRid = null;

    /**
     * Set from the "from_practise" extra. Practice launches run in landscape only, hide the tools
     * and list buttons, skip the watch-time countdown and report progress on completion.
     */
    boolean isFromPractice = false;
    private boolean mIsWatch;

    private ProgressDialogFragment mProgressDialogFragment;
    /**
     * While true, onExit returns without leaving and taps on the picture only toggle the unlock
     * button; it is flipped only by toggleChildrenLock.
     */
    private boolean isChildrenLock = false;
    private ImageView childrenLockIv;
    private TextView childrenTipsTv;
    private TextView childrenUnlockTv;
    /**
     * True after the network watcher reports a non-wifi connection; onPlayPrepared then pauses and
     * asks before playing on.
     */
    private boolean isNoneWifiState = false;
    private BaseNoticeDialog mNetworkChangefragment;
    private PowerManager mPowerManager;
    private PowerManager.WakeLock mWakeLock;
    private NetworkStateWatcher mNetworkStateWatcher;
    private ScreenStateWatcher mScreenStateWatcher;
    private CountDownRunnable countDownRunnable;
    private ToggleLockRunnable runnable;
    /**
     * Steps left in the visible unlock countdown; reset to UNLOCK_COUNTER on each press and
     * lowered by CountDownRunnable.
     */
    private int currentCounter;
    private static final int UNLOCK_COUNTER = 3;
    private Dialog mErrorDialog;
    private SubCourseTicket mTaskTicket;
    private McPcSubTaskTicket mcPcSubTaskTicket;
    private String mChannelNm;
    private boolean mIsCurrentFav;
    private static final int MSG_FADE_CHILDREN_LOCKER = 7;
    private static final int MSG_SHOW_VIDEO_CHANNEL = 8;

    /**
     * Hold time in milliseconds before a press on the unlock button flips the lock. It equals
     * UNLOCK_COUNTER ticks of UNLOCK_TICK_TIME, so the shown countdown runs out just as the lock
     * flips.
     */
    private static final int LONG_CLICK_TIME = 3000;
    private long lastClickTime = 0;
    private GameExitFragment mGameExitFragment;
    /**
     * One countdown step in milliseconds; isFastDoubleClick also uses it as the window in which a
     * second click counts as a repeat.
     */
    private static final int UNLOCK_TICK_TIME = 1000;
    /**
     * Delay in milliseconds between onCreate and the presenter's render manager setup.
     */
    private static final int RENDER_INIT_DELAY = 800;
    private Dialog mMoreToolsDlg;
    private ImageView loopBtn;

    /**
     * Indicator slots under the more-tools button, one set per orientation; updateMoreToolsIcons
     * fills them with the loop mark, the minute limit, or both.
     */
    private ViewGroup bottomLeftContainer;
    private ViewGroup bottomCenterContainer;
    private ViewGroup bottomRightContainer;
    private ImageView bottomLeftMark;
    private TextView bottomLeftText;
    private ImageView bottomCenterMark;
    private TextView bottomCenterText;
    private ImageView bottomRightMark;
    private TextView bottomRightText;

    private ViewGroup bottomLeftContainerLand;
    private ViewGroup bottomCenterContainerLand;
    private ViewGroup bottomRightContainerLand;
    private ImageView bottomLeftMarkLand;
    private TextView bottomLeftTextLand;
    private ImageView bottomCenterMarkLand;
    private TextView bottomCenterTextLand;
    private ImageView bottomRightMarkLand;
    private TextView bottomRightTextLand;
    private TextView loopTipsTv;
    /**
     * Bundle keys for the container sizes. They are saved in onSaveInstanceState and read back in
     * onCreate before initUI, so the landscape defaults in initUI are computed only on a fresh
     * start.
     */
    private static final String KEY_PORT_WIDTH = "KEY_PORT_WIDTH";
    private static final String KEY_PORT_HEIGHT = "KEY_PORT_HEIGHT";
    private static final String KEY_LAND_HEIGHT = "KEY_LAND_HEIGHT";
    private static final String KEY_LAND_WIDTH = "KEY_LAND_WIDTH";

    /**
     * Copy of the presenter's loop mode, set through updateLoopBtn; it picks the loop icon and tip
     * text in the tools dialog and the indicator layout.
     */
    private boolean singleLoop = false;
    /**
     * Upper bound in milliseconds for positions and durations that setProgress accepts; values at
     * or past it are ignored.
     */
    private static final int SIXTY_MINUTES = 3600000;
    private TextView mRemaingTimeLimit;
    private ImageView videoLmtCtlIv;
    private TextView videoLmtCtlNumTv;
    private TextView videoLmtCtlTv;
    private SwitchButton videoLmtCtlSwitch;

    /**
     * From the "has_model" extra. Together with a non-empty mRid it makes completion close the
     * page and lets exit skip the pause dialog.
     */
    private boolean mHasModel;

    private TextSwitcher mCountDownSwitcher;
    /**
     * Level and index handed to the channel list in gotoChannelSelect; setElements resets them
     * whenever the list or one of its child pages is hidden.
     */
    private int mLevel = 0;
    /**
     * Video container sizes in pixels. The land pair keeps the short screen side as width and the
     * long side as height, so requestLandscape passes them swapped to requestSurfaceLayout.
     */
    int portVideoContainerWidth;
    int portVideoContainerHeight;
    int landVideoContainerWidth;
    int landVideoContainerHeight;

    /**
     * Channel id given to the presenter when a search result is played as a single resource.
     */
    private static final String DEFAULT_CHANNEL_ID = "0";
    /**
     * Search state returned by the search screen and exposed through the getters, so the next
     * search can reopen at the same keyword, position and results.
     */
    int searchFirstPos;
    String searchKeyword;
    ArrayList<SingleVideoData> searchResult = new ArrayList<>();

    private ImageView mAirplayStaticBg;
    private AudioManager mAudioManager;

    private TextView mTitleLand;
    private View topBarContainer;
    private View progressBar;
    private View topBarContainerLand;
    private View topBackLand;
    private ImageView mMirrorRenderBtn;
    private View mVideoContainer;
    private VideoChannelListFragment mVideoChannelListFragment;
    private ArrayList<VideoChannelTemplate.DataPart> mVideoChannelData;
    private int mIndex;

    private ConnectDialog mConnectDialog;

    private SwitchButton mSwitchButton;
    /**
     * Starts as the opposite of isFromPractice and is set once a practice report succeeds; onExit
     * asks through the pause dialog only while it is false.
     */
    private boolean mIsCourseFinished;

    /**
     * Times of the last resume and pause in milliseconds; onPause reports their difference as the
     * watch time for that visible stretch.
     */
    private long m_start_time = -1;

    private long m_end_time = -1;
    private SurfaceView mVideoSurface;
    private SurfaceHolder mSurfaceHolder;

    /**
     * Handler on the main thread holding the activity weakly; onDestroy clears its queue and nulls
     * it, which is why most callers check it for null.
     */
    private MessageHandler mHandler = new MessageHandler(this);
    /**
     * Left false in this class, so the seek bars seek once on release instead of on every drag
     * step.
     */
    private boolean mInstantSeeking = false;
    /**
     * The watch-time countdown runs on its own handler, mTimeHandler, which onDestroy's clearing
     * of mHandler does not touch, so it is stopped there separately.
     */
    private TimeRunnable mTimeRunnable = new TimeRunnable();

    private Dialog mTakeBreakDialog;
    private Handler mTimeHandler = new Handler();
    /**
     * Guards showPauseDialog against rapid repeated back presses.
     */
    private ClickManager clickManager = new ClickManager();

    /**
     * Used when a non-wifi connection appears. It reloads channel and favorite data, then asks the
     * presenter to select the current rid, or index 0 of the channel when rid is empty; the last
     * flag is true exactly when a single resource is set.
     */
    private void requestChannelWhileGainNetworkConnection() {
        requestChannel();
        getPresenter().doChannelSelectAction(mRid, 0, false, !TextUtils.isEmpty(mRid));
    }

    private void requestChannel() {
        getPresenter().requestVideoChannel();
        getPresenter().reqeustVideoFavData();
    }

    /**
     * Wifi always reloads channel and favorite data, but selection restarts only when the previous
     * state had no network, so a change between two connected states doesn't restart the video.
     * Clearing isNoneWifiState stops onPlayPrepared from prompting about data use. This path
     * passes an extra true flag that the non-wifi path does not.
     */
    @Override
    public void onWifiConnection() {
        requestChannel();
        if (!mLastHasNetWork) {
            mLastHasNetWork = true;
            isNoneWifiState = false;
            getPresenter().doChannelSelectAction(mRid, 0, false, !TextUtils.isEmpty(mRid), true);
        }
    }

    /**
     * Marks the mobile-data state before reloading, so the presenter's next prepared callback
     * finds isNoneWifiState set and shows the data prompt. Unlike onWifiConnection, this reloads
     * and reselects even when a network was already present.
     */
    @Override
    public void onNoneWifiConnection() {
        mLastHasNetWork = true;
        isNoneWifiState = true;
        requestChannelWhileGainNetworkConnection();
    }

    /**
     * Only records the loss and shows a message; playback is left to the presenter. The recorded
     * false lets the next wifi event restart selection.
     */
    @Override
    public void onConnectionLost() {
        mLastHasNetWork = false;
        SystemMsgService.showResource(R.string.no_wifi_connection);
    }

    /**
     * Only user drags are handled. The bar has 1000 steps, so the position is the duration scaled
     * by progress out of 1000: 120000 ms at progress 250 gives 30000 ms, shown on both time
     * labels. mDuration is a long, so the product cannot overflow an int before the division.
     * Seeking happens here only when instant seeking is on.
     */
    @Override
    public void onProgressChanged(final SeekBar seekBar, int progress, boolean fromuser) {
        if (fromuser) {
            long newposition = mDuration * progress / 1000;
            String time = StringUtils.formatDuration(newposition);
            if (mInstantSeeking && getPresenter() != null) {
                getPresenter().seekTo((int) newposition);
            }
            if (mCurrentTimeTv != null)
                mCurrentTimeTv.setText(time);
            mCurrentTimeTvLand.setText(time);
        }
    }

    // seek bar touch
    @Override
    public void onStartTrackingTouch(final SeekBar seekBar) {
        // 只暂停计时器
        VideoWatchTimer.getInstance().pause();
        // Pausing VideoWatchTimer keeps the drag from counting as watch time. Showing the
        // controller keeps it up during the drag, and the time labels stay blank until
        // onProgressChanged fills them.
        mDragging = true;
        showController();
        if (mCurrentTimeTv != null) {
            mCurrentTimeTv.setText("");
            mCurrentTimeTv.setVisibility(View.VISIBLE);
            mCurrentTimeTvLand.setText("");
        }
    }

    /**
     * Seeks to the released position on the same 1000-step scale as onProgressChanged, casting to
     * int only after the long arithmetic. In landscape it then rearms the 3-second fade, and
     * clearing mDragging lets progress updates move the bar again.
     */
    @Override
    public void onStopTrackingTouch(final SeekBar seekBar) {
        if (!mInstantSeeking && getPresenter() != null) {
            // use long to avoid overflow
            getPresenter().seekTo((int) (mDuration * seekBar.getProgress() / 1000));
        }
        prepareForFadeOut();
        mDragging = false;
    }

    @Override
    public void onClick(View v) {
        // One dispatcher for both orientations: each portrait view id is paired with its landscape
        // twin, or with the tip text next to an icon, so either one triggers the same action.
        // Actions started from the tools dialog also close that dialog.
        switch (v.getId()) {
            case R.id.loop_btn:
            case R.id.loop_btn_tips:
                if (getPresenter() != null) {
                    getPresenter().changeLoopStrategy();
                }
                break;
            case R.id.video_limit_control_tv:
            case R.id.video_limit_control_iv:
            case R.id.video_limit_control_tips:
                // Reuses the wheel dialog if it is already attached, else builds one. The
                // preselected row comes from a binary search of the current limit in
                // VIDEO_TIME_OPTIONS, which needs that array sorted; a limit not found selects row
                // 1. The subtitle shows the watched time, stored in seconds and turned into
                // minutes.
                WheelDialogFragment timeCtlFragment = WheelDialogFragment.findFragment(getSupportFragmentManager());
                final VideoTimeControl videoTimeCtrlUnit = VideoTimeControl.getInstance();

                if (timeCtlFragment == null) {
                    int videoCurTimeRecord = PrefsUtils.getInt("PREFS_KEY_VIDEO_CUR_TIME_RECORD", 0);

                    videoCurTimeRecord = TimeUtils.secToMin(videoCurTimeRecord);
                    int selection = Arrays.binarySearch(VideoTimeControl.VIDEO_TIME_OPTIONS, videoTimeCtrlUnit.getCtrlTime());
                    if (selection < 0) {
                        selection = 1;
                    }
                    final WheelDialogFragment.WheelDialogConfig config = new WheelDialogFragment.WheelDialogConfig()
                            .setTitle(getString(R.string.video_time_control_title))
                            .setSubtitle(getString(R.string.video_time_control_subtitle, videoCurTimeRecord))
                            .setDataSource(Arrays.asList(VideoTimeControl.VIDEO_TIME_LABELS))
                            .setGravity(Gravity.CENTER)
                            .setHasButtons(true)
                            .setSelectIndex(selection)
                            .setRemainingTime("" + PlayTimeLimit.getRemainingMinutes())
                            .setShowTopTitles(true);

                    timeCtlFragment = WheelDialogFragment.getOrCreate(getSupportFragmentManager(), config);
                }

                // The callback is set on every open, including a reused dialog, so confirm always
                // acts on this activity's fields. Confirm stores the chosen option, turns the
                // limit on, refreshes the indicators and starts the countdown at once if a video
                // is playing. Row 0 is logged as "unlimited" but still stored as its option value.
                timeCtlFragment.setCallback(new WheelDialogFragment.WheelDialogCallback() {
                    @Override
                    public void onConfirm(int selected) {
                        Map<String, Object> mapAmp = new HashMap<>();

                        mapAmp.put("Value", (selected == 0) ? "unlimited" : VideoTimeControl.VIDEO_TIME_OPTIONS[selected]);
                        AnalyticsTracker.getInstance().trackEvent("Watch Time Control", mapAmp);

                        videoTimeCtrlUnit.setCtrlTime(VideoTimeControl.VIDEO_TIME_OPTIONS[selected]);
                        videoTimeCtrlUnit.setTimeControlOn(true);
                        updateMoreToolsIcons();
                        if (getPresenter().isInPlaybackState()) {
                            mTimeRunnable.start();
                        }
                    }

                    @Override
                    public void onDismiss2() {

                    }

                    @Override
                    public void onCancel2() {
                    }
                });

                timeCtlFragment.show(getSupportFragmentManager());

                if (mMoreToolsDlg != null) {
                    mMoreToolsDlg.dismiss();
                }
                break;
            case R.id.mirror_render_btn:
            case R.id.mirror_render_btn_land:
                // Marks the mirror button selected in both orientations before the presenter looks
                // for render targets; onRenderPlayDisConntected clears it again.
                mMirrorRenderBtn.setSelected(true);
                mMirrorRenderBtnLand.setSelected(true);
                getPresenter().onClickMirrorRenderBtn();
                break;
            case R.id.full_screen_btn:
            case R.id.full_screen_btn_land:
                changeScreenOrientation();
                break;
            // Same handling as the network dialog's own listener. Declining clears the static flag
            // on MyApplication and leaves through onBackPressed; accepting sets it, so later
            // prepared callbacks skip the prompt, and resumes playback, logging any failure
            // instead of crashing.
            case R.id.cancel:
                MyApplication.VideoPlayNoneWifiEnable = false;
                if (mNetworkChangefragment != null && mNetworkChangefragment.isAdded()) {
                    mNetworkChangefragment.dismissAllowingStateLoss();
                }
                this.onBackPressed();
                break;
            case R.id.confirm:
                MyApplication.VideoPlayNoneWifiEnable = true;
                if (mNetworkChangefragment != null && mNetworkChangefragment.isAdded()) {
                    mNetworkChangefragment.dismissAllowingStateLoss();
                }
                try {
                    if (getPresenter() != null) {
                        getPresenter().onPlay();
                    }
                } catch (Exception e) {
                    CrashReporter.logException(e);
                }
                break;
            case R.id.fav_this_video:
            case R.id.fav_this_video_land:
                if (getPresenter() != null) {
                    getPresenter().clickFavThisVideo();
                }

                break;
            // Play/pause goes to the presenter; in landscape the fade is rescheduled so the
            // controller hides 3 seconds after the tap.
            case R.id.btn_play_video:
            case R.id.btn_play_video_land:
                if (getPresenter() != null) {
                    getPresenter().onPlay();
                }
                prepareForFadeOut();
                break;
            case R.id.audio_top_back_btn_landscape:
            case R.id.audio_top_back_btn_portrait:
                this.onBackPressed();
                break;
            // The lock event is logged to both analytics services before the lock flips.
            case R.id.children_lock:
            case R.id.children_lock_btn_tips:
                AnalyticsTracker.getInstance().trackEvent("Watch Child Lock");

                Map<String, String> map = new HashMap<>();
                map.put("Type", "Video");
                MobclickAgent.onEvent(AppContext.getContext(), "Lock", map);

                toggleChildrenLock();
                if (mMoreToolsDlg != null) {
                    mMoreToolsDlg.dismiss();
                }
                break;
            // Opening the list also marks the list tip as seen, so the tip isn't shown again.
            case R.id.nav_menu:
            case R.id.nav_menu_land:
                setHasClickedListTip();
                if (getPresenter() != null) {
                    reportChannelListViewAmplitude();
                    getPresenter().doChannelSelect();
                }
                break;
            // Removes any queued SHOW_PROGRESS (code 2), so a position from the previous video
            // isn't drawn on the bar after switching.
            case R.id.btn_play_next_video:
            case R.id.btn_play_next_video_land:
                if (getPresenter() != null) {
                    getPresenter().playNext();
                }
                if (mHandler != null) {
                    mHandler.removeMessages(2);
                }
                break;
            case R.id.btn_play_pre_video:
            case R.id.btn_play_pre_video_land:
                if (getPresenter() != null) {
                    getPresenter().playPrev();
                }
                break;
            case R.id.share_this_video:
            case R.id.share_btn_tips:
                if (getPresenter() != null) {
                    getPresenter().doShareThisVideo();
                }
                if (mMoreToolsDlg != null) {
                    mMoreToolsDlg.dismiss();
                }
                break;
            case R.id.more_tools_land:
            case R.id.more_tools:
                showMoreToolsDlg();
                break;
        }
    }

    private void reportChannelListViewAmplitude() {
        AnalyticsTracker.getInstance().trackEvent("Channel List View");
    }

    /**
     * Grows the heart to twice its size around its centre over 300 ms. This activity is the
     * listener, so onAnimationStart swaps in the bookmarked icon and onAnimationEnd follows with a
     * smaller pulse on the channel name.
     */
    private void doLoveScaleAnimation(View view) {
        mScaleAnimation = new ScaleAnimation(1f, 2f, 1f, 2f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        mScaleAnimation.setDuration(300);
        mScaleAnimation.setRepeatCount(0);
        mScaleAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        mScaleAnimation.setAnimationListener(this);
        view.startAnimation(mScaleAnimation);
    }

    /**
     * Switching the icon when the animation starts, not when it ends, makes the filled heart the
     * one that grows.
     */
    @Override
    public void onAnimationStart(Animation animation) {
        mFavVideo.setImageResource(R.drawable.control_btn_bookmarked);
        if (mFavVideoLand != null)
            mFavVideoLand.setImageResource(R.drawable.control_btn_bookmarked);
    }

    /**
     * Second step of the chain: a 1.3x pulse on the channel title with no listener, so the chain
     * stops here.
     */
    @Override
    public void onAnimationEnd(Animation animation) {
        mScaleAnimation = new ScaleAnimation(1f, 1.3f, 1f, 1.3f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        mScaleAnimation.setDuration(400);
        mScaleAnimation.setRepeatCount(0);
        mScaleAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        mChannelName.startAnimation(mScaleAnimation);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    /**
     * Called by the presenter when favoriting needs an account; shows a hint and opens sign-in
     * without finishing this page.
     */
    @Override
    public void showLoginPage() {
        SystemMsgService.showResource(R.string.fav_login_info);
        Intent intent = SignInActivity.makeIntent(this);
        startActivity(intent);
    }

    @Override
    public void showAddBabyPage() {
        Intent intent = OnBoardingIntentHelper.newBabyOnBoardIntent(this);
        startActivity(intent);
        overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
    }

    /**
     * The landscape heart exists only once the tools dialog was built, so it is animated only when
     * present and the portrait heart is visible.
     */
    @Override
    public void onClickFavThisVideo() {
        mIsCurrentFav = true;
        if (mFavVideo.getVisibility() == View.VISIBLE) {
            doLoveScaleAnimation(mFavVideo);
        }
        if (mFavVideo.getVisibility() == View.VISIBLE && mFavVideoLand != null) {
            doLoveScaleAnimation(mFavVideoLand);
        }
        AnalyticsTracker.getInstance().trackEvent("Fav Video");
        SystemMsgService.show("收藏成功");
    }

    /**
     * Passes the id to the presenter to perform the removal and switches both hearts to
     * unbookmarked straight away.
     */
    @Override
    public void onClickUnFavThisVideo(String id) {
        mIsCurrentFav = true;
        if (getPresenter() != null) {
            getPresenter().confirmUnFavThisVideo(id);
        }

        mFavVideo.setImageResource(R.drawable.control_btn_unbookmark);
        if (mFavVideoLand != null)
            mFavVideoLand.setImageResource(R.drawable.control_btn_unbookmark);

        SystemMsgService.show("取消收藏成功");
    }

    @Override
    public void onPlayResume() {
        updatePlayButton(false);
    }

    /**
     * The OnUi variants wrap the same updates in runOnUiThread because the presenter may call them
     * from a player thread.
     */
    @Override
    public void onPlayResumeOnUi() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updatePlayButton(false);
            }
        });
    }

    @Override
    public void onPlayPauseOnUi() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onStopTimer();
                updatePlayButton(true);
            }
        });
    }

    /**
     * Shows the course-finished animation 400 ms later, then the reward dialog once it closes.
     * mIsCourseFinished is set at once, so the onBackPressed at the end of the chain takes the
     * exit path instead of reopening the pause dialog.
     */
    @Override
    public void onSendProgressSuccess(final LessonProgressTemplate template) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mHandler != null)
                    mHandler.removeCallbacks(this);
                CourseFinishAnimDlg courseFinishAnimDlg = CourseFinishAnimDlg.findOrCreateFragment(getSupportFragmentManager());
                courseFinishAnimDlg.show(getSupportFragmentManager());
                courseFinishAnimDlg.setIDismissListener(new CourseFinishAnimDlg.IDismissListener() {
                    @Override
                    public void onDismiss() {
                        showReward(template);
                    }
                });
            }
        }, 400);
        mIsCourseFinished = true;
    }

    /**
     * Without a guavatar in the response it goes straight to postAndBack. Otherwise it shows the
     * reward, tagged with the sub-lesson id when a phonics ticket carries one (empty string
     * otherwise), and leaves when that dialog closes.
     */
    private void showReward(LessonProgressTemplate template) {
        if (null == template || null == template.data || null == template.data.guavatar) {
            postAndBack();
        } else {
            GuavatarRewardDialog grd = GuavatarRewardDialog.findOrCreateFragment(getSupportFragmentManager());
            String subLessonId = "";
            if (null != mcPcSubTaskTicket && null != mcPcSubTaskTicket.getSub()) {
                subLessonId = mcPcSubTaskTicket.getSub()._id;
            }
            grd.setGuavatar(template.data.guavatar, subLessonId);
            grd.setDismissListener(new GuavatarRewardDialog.DismissListener() {
                @Override
                public void onDismiss() {
                    postAndBack();
                }
            });
            grd.show(getSupportFragmentManager());
        }
    }

    /**
     * Posts event code 4131 with the phonics ticket on the bus before leaving, so listeners
     * receive it before this page closes.
     */
    private void postAndBack() {
        RxBus.getInstance().post(new TicketEvent(4131, mcPcSubTaskTicket));
        onBackPressed();
    }

    /**
     * Failure path: posts event code 4133 with the same ticket and leaves at once, with no
     * animation.
     */
    @Override
    public void onSendProgressFail() {
        RxBus.getInstance().post(new TicketEvent(4133, mcPcSubTaskTicket));
        onBackPressed();
    }

    @Override
    public void showSurfaceCover(boolean flag) {
        mSurfaceCover.setVisibility(flag ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showToast(String msg) {
        SystemMsgService.show(msg);
    }

    @Override
    public void onPlayPause() {
        onStopTimer();
        updatePlayButton(true);
    }

    /**
     * Runs once the player is ready, and only from here do the mirror buttons become clickable. On
     * a non-wifi connection, with the notice preference on (default on) and no earlier consent
     * stored in MyApplication.VideoPlayNoneWifiEnable, playback is paused and the data dialog
     * shown; its buttons then decide between leaving and continuing.
     */
    @Override
    public void onPlayPrepared(long duration) {
        hideLoadingProgress();
        mMirrorRenderBtn.setClickable(true);
        mMirrorRenderBtnLand.setClickable(true);
        if (isNoneWifiState) {
            boolean enabled = PrefsUtils.getBoolean("NONE_WIFI_NOTIFY_ENABLE", true);
            if (enabled) {
                if (!MyApplication.VideoPlayNoneWifiEnable) {
                    try {
                        if (getPresenter() != null) {
                            getPresenter().setPlayPause();
                        }
                    } catch (Exception e) {
                        CrashReporter.logException(e);
                    }
                    updatePlayButton(true);
                    if (!mNetworkChangefragment.isAdded()) {
                        mNetworkChangefragment.showDialog(getSupportFragmentManager());
                    }
                }
            }
        }
    }

    /**
     * Posts the position through MessageHandler instead of drawing it here, so the bar is always
     * updated on the main thread whatever thread calls this. Updates are dropped while the
     * controller is hidden or the thumb is held.
     */
    @Override
    public void onProgressUpdate(int position, int duration) {
        if (mShowing && !mDragging && mHandler != null) {
            Message msg = mHandler.obtainMessage(SHOW_PROGRESS);
            msg.arg1 = position;
            msg.arg2 = duration;
            msg.sendToTarget();
        }
    }

    /**
     * onComplete always runs first. Returns true when this page handled the end: a practice course
     * ticket sends a progress report, a phonics ticket sends its own report when its sub id is
     * set, and a single resource with a model closes the page. A phonics ticket without a sub id
     * still returns true without reporting; every other case returns false to the caller.
     */
    @Override
    public boolean onPlayComplete() {
        getPresenter().onComplete();
        if (isFromPractice && mTaskTicket != null) {
            getPresenter().sendPractiseProgressReport(mTaskTicket.getCourseId(), mTaskTicket.getTaskId());
        } else if (isFromPractice && mcPcSubTaskTicket != null) {
            Lessons.SubsBean sub = mcPcSubTaskTicket.getSub();
            if (null != sub && !TextUtils.isEmpty(sub._id)) {
                getPresenter().sendMcPcProgress(mcPcSubTaskTicket, sub._id);
            }
        } else if (!TextUtils.isEmpty(mRid) && mHasModel) {
            justExitPge();
        } else {
            return false;
        }

        return true;
    }

    @Override
    public boolean onPlayError() {
        return false;
    }

    @Override
    public void onNetworkUnavailable() {
        SystemMsgService.show("当前网络不可用,请检查网络连接");
    }

    /**
     * Opens the share sheet only when it isn't already showing; the constant 2 is passed to the
     * fragment as is.
     */
    @Override
    public void doShareAction(final String img, final String ttl, final String art, final String id) {
        FragmentManager fm = getSupportFragmentManager();
        ShareDialogFragment fragment = ShareDialogFragment.findOrCreateFragment(fm);
        if (!fragment.isAdded() || fragment.isHidden()) {
            fragment.setData(img, ttl, art, id, 2);
            fragment.setSource("watch");
            fragment.show(fm);
        }
    }

    /**
     * Called after the presenter switches loop mode; refreshes the indicators and closes the tools
     * dialog so its loop icon isn't left out of date.
     */
    @Override
    public void updateLoopBtn(boolean singleLoop) {
        this.singleLoop = singleLoop;
        updateMoreToolsIcons();
        if (mMoreToolsDlg != null) {
            mMoreToolsDlg.dismiss();
        }
    }

    /**
     * Indicator layout by state: practice hides all; single loop with a limit puts minutes on the
     * left and the loop mark on the right; single loop alone puts the loop mark in the centre; a
     * limit alone puts minutes in the centre; neither hides all three. Portrait and landscape
     * always get the same state. loopBtn exists only after the tools dialog was built, hence the
     * null checks.
     */
    private void updateMoreToolsIcons() {
        if (isFromPractice) {
            bottomLeftContainer.setVisibility(View.GONE);
            bottomCenterContainer.setVisibility(View.GONE);
            bottomRightContainer.setVisibility(View.GONE);
            bottomLeftContainerLand.setVisibility(View.GONE);
            bottomCenterContainerLand.setVisibility(View.GONE);
            bottomRightContainerLand.setVisibility(View.GONE);
            return;
        }
        boolean isVideoTimeLimitOn = VideoTimeControl.getInstance().isTimeControlOn();
        long timeLimited = VideoTimeControl.getInstance().getCtrlTime();
        if (singleLoop) {
            if (isVideoTimeLimitOn) {
                bottomCenterContainer.setVisibility(View.GONE);
                bottomLeftContainer.setVisibility(View.VISIBLE);
                bottomRightContainer.setVisibility(View.VISIBLE);
                bottomLeftMark.setImageResource(R.drawable.icon_minute_1);
                bottomLeftText.setVisibility(View.VISIBLE);
                bottomLeftText.setText(String.valueOf(timeLimited));
                bottomRightMark.setImageResource(R.drawable.indicator_loop);
                bottomRightText.setVisibility(View.GONE);

                bottomCenterContainerLand.setVisibility(View.GONE);
                bottomLeftContainerLand.setVisibility(View.VISIBLE);
                bottomRightContainerLand.setVisibility(View.VISIBLE);
                bottomLeftMarkLand.setImageResource(R.drawable.icon_minute_1);
                bottomLeftTextLand.setVisibility(View.VISIBLE);
                bottomLeftTextLand.setText(String.valueOf(timeLimited));
                bottomRightMarkLand.setImageResource(R.drawable.indicator_loop);
                bottomRightTextLand.setVisibility(View.GONE);
            } else {
                bottomLeftContainer.setVisibility(View.GONE);
                bottomCenterContainer.setVisibility(View.VISIBLE);
                bottomRightContainer.setVisibility(View.GONE);
                bottomCenterMark.setImageResource(R.drawable.indicator_loop);
                bottomCenterText.setVisibility(View.GONE);

                bottomLeftContainerLand.setVisibility(View.GONE);
                bottomCenterContainerLand.setVisibility(View.VISIBLE);
                bottomRightContainerLand.setVisibility(View.GONE);
                bottomCenterMarkLand.setImageResource(R.drawable.indicator_loop);
                bottomCenterTextLand.setVisibility(View.GONE);
            }

            if (loopBtn != null) {
                loopBtn.setImageResource(R.drawable.control_btn_loop_on);
            }
        } else {
            if (isVideoTimeLimitOn) {
                bottomLeftContainer.setVisibility(View.GONE);
                bottomCenterContainer.setVisibility(View.VISIBLE);
                bottomRightContainer.setVisibility(View.GONE);
                bottomCenterMark.setImageResource(R.drawable.icon_minute_1);
                bottomCenterText.setVisibility(View.VISIBLE);
                bottomCenterText.setText(String.valueOf(timeLimited));

                bottomLeftContainerLand.setVisibility(View.GONE);
                bottomCenterContainerLand.setVisibility(View.VISIBLE);
                bottomRightContainerLand.setVisibility(View.GONE);
                bottomCenterMarkLand.setImageResource(R.drawable.icon_minute_1);
                bottomCenterTextLand.setVisibility(View.VISIBLE);
                bottomCenterTextLand.setText(String.valueOf(timeLimited));
            } else {
                bottomLeftContainer.setVisibility(View.GONE);
                bottomCenterContainer.setVisibility(View.GONE);
                bottomRightContainer.setVisibility(View.GONE);

                bottomLeftContainerLand.setVisibility(View.GONE);
                bottomCenterContainerLand.setVisibility(View.GONE);
                bottomRightContainerLand.setVisibility(View.GONE);
            }

            if (loopBtn != null) {
                loopBtn.setImageResource(R.drawable.control_btn_loop_off);
            }
        }
    }

    /**
     * Records the state so a later tools dialog shows the right heart, then updates both hearts.
     */
    @Override
    public void updateFavIcon(boolean isFav) {
        mIsCurrentFav = isFav;
        mFavVideo.setImageResource(isFav ? R.drawable.control_btn_bookmarked : R.drawable.control_btn_unbookmark);
        if (mFavVideoLand != null) {
            mFavVideoLand.setImageResource(isFav ? R.drawable.control_btn_bookmarked : R.drawable.control_btn_unbookmark);
        }
    }

    /**
     * Draws position and duration, in milliseconds, onto both bars and both label pairs. The bar
     * value is 1000 × position / duration in long arithmetic, so 30000 of 120000 gives 250.
     * Nothing changes while dragging or for values of 60 minutes or more; a duration of zero or
     * less leaves the bars alone and is stored as 0.
     */
    private void setProgress(int position, int duration) {
        if (!mDragging && position < SIXTY_MINUTES && duration < SIXTY_MINUTES) {
            if (mSeekBar != null && mSeekBarLand != null && duration > 0) {
                // use long to avoid overflow
                long pos = 1000L * position / duration;
                mSeekBar.setProgress((int) pos);
                mSeekBarLand.setProgress((int) pos);
            }
            if (duration <= 0) {
                duration = 0;
            }
            mDuration = duration;
            mTotalTimeTv.setText(StringUtils.formatDuration(mDuration));
            mCurrentTimeTv.setText(StringUtils.formatDuration(position));
            mTotalTimeTvLand.setText(StringUtils.formatDuration(mDuration));
            mCurrentTimeTvLand.setText(StringUtils.formatDuration(position));
        }
    }

    /**
     * hide entire UI
     */
    public void hide() {

        // Reached from the FADE_OUT message; an IllegalArgumentException while hiding is swallowed
        // so a late fade cannot crash the page.
        try {
            hideController();
        } catch (IllegalArgumentException ex) {
        }

    }

    /**
     * Restarts the 3-second auto-hide. Only landscape hides its controller, and removing the
     * pending message first means each call pushes the deadline back instead of stacking fades.
     */
    public void prepareForFadeOut() {
        if (isOrientationLandScape() && mHandler != null) {
            mHandler.removeMessages(FADE_OUT);
            mHandler.sendMessageDelayed(mHandler.obtainMessage(FADE_OUT), S_DEFAULT_TIMEOUT);
        }
    }

    /**
     * Same restart pattern for the unlock button, with its own message code so the two timers
     * never cancel each other.
     */
    public void prepareChildrenLockerFadeOut() {
        if (isOrientationLandScape() && mHandler != null) {
            mHandler.removeMessages(MSG_FADE_CHILDREN_LOCKER);
            mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_FADE_CHILDREN_LOCKER), S_DEFAULT_TIMEOUT);
        }
    }

    /**
     * pause true means playback is paused, so the button shows the play icon; each orientation has
     * its own drawables.
     */
    private void updatePlayButton(boolean pause) {
        if (mPlayBtn != null)
            mPlayBtn.setImageResource(pause ? R.drawable.control_btn_play : R.drawable.control_btn_pause);
        if (mPlayBtnLand != null)
            mPlayBtnLand.setImageResource(pause ? R.drawable.control_btn_play_landscape : R.drawable.control_btn_pause_landscape);
    }

    /**
     * Starts the visible-time clock read by onPause and keeps the screen on only while the page is
     * in front. The channel label is reset because mRid may have changed while away, and landscape
     * needs immersive mode applied again after returning.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        m_start_time = System.currentTimeMillis();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mChannelName.setText(TextUtils.isEmpty(mRid) ? mChannelTitle : "频道");
        mChannelNameLand.setText(TextUtils.isEmpty(mRid) ? mChannelTitle : "频道");

        if (isScreenLandScape()) {
            SystemUtils.applyImmersiveMode(this);
        }
    }

    /**
     * The system bars can come back when focus is lost, so immersive mode is applied again each
     * time landscape regains focus.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (isScreenLandScape() && hasFocus) {
            SystemUtils.applyImmersiveMode(this);
        }
    }

    /**
     * Reports the milliseconds since onResume, cast to int, as the MobclickAgent value for this
     * visit.
     */
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        m_end_time = System.currentTimeMillis();
        //友盟统计看视频总时长
        int duration = (int) (m_end_time - m_start_time);
        MobclickAgent.onEventValue(this, "Watch View", null, duration);
    }

    /**
     * The presenter is torn down before super.onDestroy. Listeners, the handler queue, the weak
     * references and audio focus are then cleared so late player or timer callbacks find nothing
     * to act on, and the watch-time runnable is stopped because it lives on a separate handler.
     */
    @Override
    protected void onDestroy() {
        if (getPresenter() != null) {
            getPresenter().onDestroy();
        }
        super.onDestroy();
        mPowerManager = null;
        unregisterWatchers();
        releaseSurface();
        if (mSeekBar != null) mSeekBar.setOnSeekBarChangeListener(null);
        if (mSeekBarLand != null) mSeekBarLand.setOnSeekBarChangeListener(null);
        if (runnable != null) {
            runnable.activityRef = null;
            runnable = null;
        }


        if (mAudioManager != null) {
            mAudioManager.abandonAudioFocus(this);
            mAudioManager = null;
        }
        if (mNetworkChangefragment != null) {
            mNetworkChangefragment.setButtonClickListener(null);
        }

        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler.activityRef = null;
            mHandler = null;
        }

        mTimeRunnable.stop();
    }

    private void adjustAspectRatio(int videoWidth, int videoHeight) {

        int viewWidth = 0;
        int viewHeight = 0;
        double aspectRatio = (double) videoHeight / videoWidth;
        int newWidth, newHeight;
        if (viewHeight > (int) (viewWidth * aspectRatio)) {
            // limited by narrow width; restrict height
            newWidth = viewWidth;
            newHeight = (int) (viewWidth * aspectRatio);
        } else {
            // limited by short height; restrict width
            newWidth = (int) (viewHeight / aspectRatio);
            newHeight = viewHeight;
        }
        int xoff = (viewWidth - newWidth) / 2;
        int yoff = (viewHeight - newHeight) / 2;

        Matrix txform = new Matrix();
        txform.setScale((float) newWidth / viewWidth, (float) newHeight / viewHeight);
        txform.postTranslate(xoff, yoff);
    }

    /**
     * Back closes layers in order: a visible child page inside the channel list, then the channel
     * list itself, then the page through onExit. Any exception is swallowed and the press is
     * ignored.
     */
    @Override
    public void onBackPressed() {
        final FragmentManager fm = getSupportFragmentManager();
        try {
            int count = fm.getBackStackEntryCount();
            if (count > 0) {
                if (!hideAllSecondaryFragment(mVideoChannelListFragment)) {
                    if (!hideChannelFragment(fm)) {
                        onExit();
                    }
                }
            } else {
                onExit();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Used after a search pick: closes the channel list when it is the top back stack entry, but
     * never leaves the page.
     */
    public void onBackPressed(boolean backToMain){
        final FragmentManager fm = getSupportFragmentManager();
        try {
            int count = fm.getBackStackEntryCount();
            if (count > 0) {
                hideChannelFragment(fm);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * The child lock blocks leaving entirely. Before the course is finished, a page without both a
     * rid and the model flag pauses and asks through the exit dialog, while a single-resource
     * model lesson leaves at once. After finishing, a landscape non-practice page first drops to
     * portrait and only a second back leaves.
     */
    public void onExit() {
        // 儿童锁状态下不退出
        if (isChildrenLock) return;

        if (!mIsCourseFinished) {
            if (!isNotModelLesson()) {
                showPauseDialog();
            } else {
                performExit();
            }
        } else {
            if (!isOrientationLandScape() || isFromPractice) {
                performExit();
            } else {
                changeScreenOrientation();
            }
        }
    }

    /**
     * 展示暂停界面 and 课程退出
     */
    private void showPauseDialog() {
        // The fast-click guard stops rapid back presses from reopening the dialog. Playback pauses
        // before the dialog appears; its callbacks then resume or exit.
        if (clickManager.isFastClick()) {
            return;
        }
        if (!isFinishing()) {
            getPresenter().setPlayPause();
            mGameExitFragment = GameExitFragment.findOrCreateFragment(getSupportFragmentManager());
            mGameExitFragment.setCallBack(this);
            if (!mGameExitFragment.isShowing()) {
                mGameExitFragment.show(getSupportFragmentManager());
            }
        }
    }

    /**
     * True only with a non-empty rid and the model flag; isNotLesson returns the same value for
     * the presenter.
     */
    public boolean isNotModelLesson() {
        return !TextUtils.isEmpty(mRid) && mHasModel;
    }

    @Override
    public boolean isNotLesson() {
        return !TextUtils.isEmpty(mRid) && mHasModel;
    }

    @Override
    public void confirmExit() {
        performExit();
    }

    /**
     * Order matters: the exit is logged and the player state reset, then the background task
     * reports progress and releases the player while the page finishes without waiting for it.
     * Exceptions are swallowed.
     */
    private void performExit() {
        try {
            reportWatchExit();
            getPresenter().resetMediaPlayerStatus();
            final ExitReportTask exitReportTask = new ExitReportTask(this);
            exitReportTask.execute();

            justExitPge();
        } catch (Exception ignored) {
        }
    }

    /**
     * Logs the exit only when a rid is known, and for practice launches only when it is a
     * single-resource model lesson.
     */
    private void reportWatchExit() {
        if (!isFromPractice || isNotLesson()) {
            Map<String, Object> map = new HashMap<String, Object>();
            if (!TextUtils.isEmpty(mRid)) {
                map.put("ID", mRid);
                AnalyticsTracker.getInstance().trackEvent("Watch Exit", map);
            }
        }
    }

    /**
     * Stops the watchers before finish, so no network or screen callback arrives during the
     * closing animation.
     */
    private void justExitPge() {
        unRegisterReceivers();
        finish();

        overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
    }

    private void unRegisterReceivers() {
        unregisterWatchers();
    }

    /**
     * Releases the surface through both the view and the stored holder, then drops both references
     * and removes this activity as holder callback. The view release is wrapped because the
     * surface may already be gone.
     */
    private void releaseSurface() {
        if (mVideoSurface != null) {
            mVideoSurface.setOnTouchListener(null);
            try {
                mVideoSurface.getHolder().getSurface().release();
            } catch (Exception e) {
                CrashReporter.logException(e);
            }
            mVideoSurface = null;
        }
        if (mSurfaceHolder != null) {
            mSurfaceHolder.getSurface().release();
            mSurfaceHolder.removeCallback(this);
            mSurfaceHolder = null;
        }
    }

    /*======================================================================+*\
     * Controlling Methods
    \*======================================================================*/

    private void showStatusBar(boolean show) {
        // Toggles the window fullscreen flag, which hides the status bar in landscape and brings
        // it back in portrait.
        if (show) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * Portrait hides the controls and swaps the lock icon for the unlock button. Landscape shows
     * the unlock button, hides the portrait controls, shows the landscape ones only when
     * unlocking, and arms both fade timers so everything hides after 3 seconds. The tools dialog
     * calls this to lock and ToggleLockRunnable calls it to unlock.
     */
    private void toggleChildrenLock() {
        isChildrenLock = !isChildrenLock;
        if (isOrientationPortrait()) {
            showPortraitController(!isChildrenLock);
            childrenLockIv.setVisibility(isChildrenLock ? View.GONE : View.VISIBLE);
            childrenUnlockTv.setVisibility(isChildrenLock ? View.VISIBLE : View.GONE);
        } else if (isOrientationLandScape()) {
            childrenUnlockTv.setVisibility(isChildrenLock ? View.VISIBLE : View.GONE);
            showPortraitController(false);
            showLandScapeController(!isChildrenLock);
            mShowing = true;
            prepareForFadeOut();

            prepareChildrenLockerFadeOut();
        }
    }

    /**
     * Each show or hide rechecks the list tip, since the tip depends on which top bar is visible.
     */
    private void showPortraitController(boolean show) {
        hideOrShowMediaControllerPortait(show);
        topBarContainer.setVisibility(show ? View.VISIBLE : View.GONE);
        showListTip();
    }

    private void showLandScapeController(boolean show) {
        mediaControllerLand.setVisibility(show ? View.VISIBLE : View.GONE);
        topBarContainerLand.setVisibility(show ? View.VISIBLE : View.GONE);
        showListTip();
    }


    /**
     * Also pauses the presenter's progress callbacks, which showController resumes.
     */
    private void hideController() {
        mShowing = false;
        showPortraitController(false);
        showLandScapeController(false);
        if (getPresenter() != null) {
            getPresenter().pauseUpdateProgress();
        }
    }

    /**
     * Changes the unlock button only while the lock is on.
     */
    private void showChildrenUnlock(boolean show) {
        if (childrenUnlockTv != null && isChildrenLock) {
            childrenUnlockTv.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Orientation is read from the requested value, not from the device, so these report what this
     * activity last asked for; an unspecified request counts as neither.
     */
    private boolean isOrientationPortrait() {
        return getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }

    private boolean isOrientationLandScape() {
        return getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
    }

    /**
     * Shows the set for the current orientation and hides the other one; only landscape arms the
     * fade timer.
     */
    private void showController() {
        mShowing = true;
        if (isOrientationPortrait()) {
            showPortraitController(true);
            showLandScapeController(false);
        } else {
            showLandScapeController(true);
            showPortraitController(false);
            prepareForFadeOut();
        }
        resumeUpdateProgress();
    }

    private void resumeUpdateProgress() {
        if (getPresenter() != null) {
            getPresenter().resumeUpdateProgress();
        }
    }

    /**
     * Runs on the UI thread because the presenter may call it from a player thread; the landscape
     * heart exists only once the tools dialog was built.
     */
    @Override
    public void setControllerEnable(final boolean enable) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mPlayBtn.setEnabled(enable);
                mPlayBtnLand.setEnabled(enable);

                mPlayNextBtn.setEnabled(enable);
                mPlayNextBtnLand.setEnabled(enable);

                mPlayPreBtn.setEnabled(enable);
                mPlayPreBtnLand.setEnabled(enable);

                mSeekBar.setEnabled(enable);
                mSeekBarLand.setEnabled(enable);

                mFavVideo.setEnabled(enable);
                if (mFavVideoLand != null) {
                    mFavVideoLand.setEnabled(enable);
                }
                mMirrorRenderBtn.setEnabled(enable);
                mMirrorRenderBtnLand.setEnabled(enable);
            }
        });
    }

    /**
     * The spinner appears only if loading lasts over 800 ms; hideLoadingProgress removes the
     * pending show, so fast loads never flash it.
     */
    @Override
    public void showLoadingProgress() {
        if (mHandler != null) {
            mHandler.sendEmptyMessageDelayed(MSG_SHOW_PB, 800);
        }
    }

    @Override
    public void hideLoadingProgress() {
        if (mHandler != null) {
            if (mHandler.hasMessages(MSG_SHOW_PB)) {
                mHandler.removeMessages(MSG_SHOW_PB);
            }
            mHandler.sendEmptyMessage(MSG_HIDE_PB);
        }
    }

    protected boolean isInPlaybackState() {
        return getPresenter() != null ? getPresenter().isInPlaybackState() : false;
    }

    /**
     * Does nothing when no orientation was requested. Pending fades are cancelled so a landscape
     * fade cannot fire after rotating to portrait.
     */
    private void changeScreenOrientation() {
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
            return;
        }
        if (mHandler != null && mHandler.hasMessages(FADE_OUT)) {
            mHandler.removeMessages(FADE_OUT);
        }
        if (isOrientationLandScape()) {
            requestPortrait();

        } else if (isOrientationPortrait()) {
            requestLandscape();
        }
    }

    /**
     * Restores the system UI and status bar, then resizes container and surface to the saved
     * portrait size before showing the portrait controller.
     */
    private void requestPortrait() {
        SystemUtils.showSystemUi(this);
        showStatusBar(true);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        requestParentLayout(portVideoContainerWidth, portVideoContainerHeight);
        requestSurfaceLayout(portVideoContainerWidth, portVideoContainerHeight);
        mChannelName.setVisibility(View.VISIBLE);
        showController();
    }

    /**
     * The container becomes match-parent wide, with the real screen width read at this moment used
     * as its height. The surface is fitted into the long side by the short side: on a 1080×2340
     * screen the box is 2340×1080, and a 16:9 video becomes 1920×1080.
     */
    private void requestLandscape() {
        SystemUtils.applyImmersiveMode(this);
        showStatusBar(false);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        requestParentLayout(ViewGroup.LayoutParams.MATCH_PARENT, SystemUtils.getRealScreenWidth());
        requestSurfaceLayout(landVideoContainerHeight, landVideoContainerWidth);

        mChannelName.setVisibility(View.INVISIBLE);
    }

    /**
     * Expects mVideoContainer to sit in a RelativeLayout; the cast fails otherwise.
     */
    private void requestParentLayout(int width, int height) {
        RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) mVideoContainer.getLayoutParams();
        rlp.height = height;
        rlp.width = width;
        mVideoContainer.setLayoutParams(rlp);
        mVideoContainer.requestLayout();
    }

    /**
     * Fits the video into the box while keeping its shape: a video wider than the box takes the
     * full width, others take the full height. A 1080×607 box and a 640×480 video give 809×607.
     * With no video size, 0/0 is NaN and takes the 16:9 fallback, while a zero height gives
     * infinity and a zero height, so the layout is skipped. The cover gets the same size so it
     * overlays the picture.
     */
    private void requestSurfaceLayout(int parentW, int parentH) {
        int videoW, videoH;
        int containerW = parentW;
        int containerH = parentH;
        float realRatio = (float) mVideoWidth / mVideoHeight;
        float parentRatio = W_H_16_9_RATIO;
        if (!(parentW == 0 || parentH == 0)) {
            parentRatio = (float) parentW / parentH;
        }
        if (realRatio >= parentRatio) {
            videoW = containerW;
            videoH = (int) (videoW / realRatio);

        } else {
            if (!(mVideoWidth == 0 || mVideoHeight == 0)) {
                videoH = containerH;
                videoW = (int) (videoH * realRatio);
            } else {
                videoH = containerH;
                videoW = (int) (videoH * W_H_16_9_RATIO);
            }
        }
        if (mVideoSurface != null) {
            if (videoW != 0 && videoH != 0) {
                layoutViewInFl(mVideoSurface, videoW, videoH);
                layoutViewInFl(mSurfaceCover, videoW, videoH);
            }
        }
    }

    /**
     * Expects the view to sit in a FrameLayout.
     */
    private void layoutViewInFl(View view, int w, int h) {
        FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams) view.getLayoutParams();
        flp.width = w;
        flp.height = h;
        view.setLayoutParams(flp);
    }

    /**
     * Applies the orientation-dependent visibility again after each configuration change.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateViewViaOrientation();
    }

    /**
     * Landscape hides the title and portrait controls, marks the controller hidden and arms a
     * fade, so the first tap on the picture shows the controller. Portrait restores them and hides
     * the landscape bars.
     */
    private void updateViewViaOrientation() {
        if (isOrientationLandScape()) {
            titleContainer.setVisibility(View.GONE);
            hideOrShowMediaControllerPortait(false);
            topBarContainer.setVisibility(View.GONE);
            mShowing = false;
            prepareForFadeOut();
        } else if (isOrientationPortrait()) {
            titleContainer.setVisibility(View.VISIBLE);
            hideOrShowMediaControllerPortait(true);
            topBarContainer.setVisibility(View.VISIBLE);
            topBarContainerLand.setVisibility(View.GONE);
            mediaControllerLand.setVisibility(View.GONE);
        }
        showListTip();
    }

    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        super.setRequestedOrientation(requestedOrientation);
    }

    /**
     * Mirrors the cancel and confirm cases in onClick, except that confirm asks the presenter to
     * go on over mobile data through perform3GContinue instead of onPlay. onDestroy detaches this
     * listener.
     */
    private void initDialogs() {
        mNetworkChangefragment = AudioVideoNetworkDialog.getInstance(getSupportFragmentManager());
        mNetworkChangefragment.setButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    switch (v.getId()) {
                        case R.id.cancel:
                            MyApplication.VideoPlayNoneWifiEnable = false;
                            if (mNetworkChangefragment != null && mNetworkChangefragment.isAdded()) {
                                mNetworkChangefragment.dismissAllowingStateLoss();
                            }
                            onBackPressed();
                            break;
                        case R.id.confirm:
                            MyApplication.VideoPlayNoneWifiEnable = true;
                            if (mNetworkChangefragment != null && mNetworkChangefragment.isAdded()) {
                                mNetworkChangefragment.dismissAllowingStateLoss();
                            }
                            try {
                                getPresenter().perform3GContinue();
                            } catch (Exception e) {
                                CrashReporter.logException(e);
                            }
                            break;
                    }
                } catch (Exception e) {
                    CrashReporter.logException(e);
                }
            }
        });
    }

    @Override
    public FragmentManager getThisFragmentManager() {
        return getSupportFragmentManager();
    }

    /**
     * Shows the data dialog unless it is already on screen, and pauses playback whether or not it
     * was shown.
     */
    @Override
    public void show3GNetStateDialog() {
        if ((mNetworkChangefragment.getDialog() == null
                || !mNetworkChangefragment.getDialog().isShowing())) {
            mNetworkChangefragment.showDialog(getSupportFragmentManager());
        }

        try {
            if (getPresenter() != null) {
                getPresenter().setPlayPause();
            }
        } catch (Exception e) {
            CrashReporter.logException(e);
        }
    }

    @Override
    protected VideoPresenter createPresenter() {
        return new VideoPresenter();
    }

    @Override
    protected VideoView getUi() {
        return this;
    }

    /**
     * Order matters here. The presenter gets saved state before prepareMediaPlayer, container
     * sizes are restored before initUI so its landscape defaults apply only on a fresh start, the
     * extras are read before initUI because practice mode changes the layout there, and rid and
     * channel reach the presenter only after all overrides.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VideoTimeControl.getInstance().refreshSettings();

        mLastHasNetWork = NetworkUtil.isNetworkAvailable();

        runnable = new ToggleLockRunnable(this);
        countDownRunnable = new CountDownRunnable(this);
        mProgressDialogFragment = ProgressDialogFragment.getInstance(getSupportFragmentManager());

        initDialogs();
        mChannelId = DEFAULT_CHANNEL_ID;
        addEventObserver();
        registerWatchers();
        if (savedInstanceState != null) {
            landVideoContainerWidth = savedInstanceState.getInt(KEY_LAND_WIDTH, -1);
            landVideoContainerHeight = savedInstanceState.getInt(KEY_LAND_HEIGHT, -1);
            portVideoContainerWidth = savedInstanceState.getInt(KEY_PORT_WIDTH, -1);
            portVideoContainerHeight = savedInstanceState.getInt(KEY_PORT_HEIGHT, -1);
            getPresenter().onRestoreInstanceState(savedInstanceState);
        }

        getPresenter().prepareMediaPlayer();

        Intent intent = getIntent();
        boolean extra = false;
        if (null != intent) {
            isFromPractice = intent.getBooleanExtra("from_practise", false);
            mHasModel = intent.getBooleanExtra("has_model", false);
            mIsWatch = intent.getBooleanExtra(IS_WATCH, false);
            getPresenter().setIsWatch(mIsWatch);
            // Non-practice pages count as finished from the start, so back from them never shows
            // the pause dialog.
            mIsCourseFinished = !isFromPractice;
            mRid = intent.getStringExtra("rid");
            // A course ticket's resource id replaces any rid extra, so course launches always play
            // that one video.
            mTaskTicket = getIntent().getParcelableExtra("PARAM_COURSE_TICKET");
            mcPcSubTaskTicket = (McPcSubTaskTicket) getIntent().getSerializableExtra("mc_pc_sub_task_ticket");
            if (null != mTaskTicket) {
                // 如果是课程模式单独播放一条视频
                mRid = mTaskTicket.getResourceId();
            }
            // A missing channel extra falls back to a fixed id, and a missing title to a fixed
            // name.
            mChannelId = intent.getStringExtra(KEY_CHANNEL);
            if (TextUtils.isEmpty(mChannelId)) {
                mChannelId = "26";
            }
            extra = intent.getBooleanExtra("extra", false);

            mChannelTitle = intent.getStringExtra("channel_nm");
            mChannelTitle = TextUtils.isEmpty(mChannelTitle) ? "The Kiboomers" : mChannelTitle;
        }

        VideoTimeControl.getInstance().setPractiseMode(isFromPractice);

        // Logs the page view, with the rid when known; practice launches are logged only when they
        // are single-resource model lessons.
        if ((!isFromPractice || isNotLesson())) {
            if (!TextUtils.isEmpty(mRid)) {
                Map<String, Object> prop = new HashMap<>();
                prop.put("ID", mRid);
                AnalyticsTracker.getInstance().trackEvent("Watch View", prop);
            } else {
                AnalyticsTracker.getInstance().trackEvent("Watch View");
            }
        }
        initUI();
        changeVisibilityViaRid();

        // 没有指定视频时, 使用当前播放的频道ID和名称
        if (TextUtils.isEmpty(mRid) && !extra) {
            // Channel mode without the "extra" flag resumes whichever channel VideoPlayManager
            // reports as current, keeping the fallback title when that channel has no name.
            String chnId = VideoPlayManager.getInstance().getCurrentChannelId();
            if (!TextUtils.isEmpty(chnId)) {
                mChannelId = chnId;
                String chnName = VideoPlayManager.getInstance().getCurrentChannelName();
                if (!TextUtils.isEmpty(chnName)) {
                    mChannelTitle = chnName;
                }
            }
        }
        getPresenter().setRid(mRid);
        getPresenter().setChannelId(mChannelId);
        getPresenter().setMcPhCourse(isMcPhCourse());
        getPresenter().setPlayRecord();

        // Render setup runs RENDER_INIT_DELAY (800 ms) later through mHandler, so onDestroy's
        // queue clearing drops it if the page closes first.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getPresenter().initRenderManager();
            }
        }, RENDER_INIT_DELAY);

    }

    /**
     * A phonics lesson is a practice launch that carries the phonics sub-task ticket.
     */
    private boolean isMcPhCourse() {
        return isFromPractice && mcPcSubTaskTicket != null;
    }

    /**
     * Opens the channel list after 500 ms, only in channel mode outside practice, and not when an
     * active time limit is already used up.
     */
    private void showVideoChannel() {
        if (!isFromPratise() && mRid == null) {
            VideoTimeControl videoTimeCtrlUnit = VideoTimeControl.getInstance();
            if (!videoTimeCtrlUnit.isTimeControlOn() || !videoTimeCtrlUnit.isLimitReached()) {
                mHandler.sendEmptyMessageDelayed(MSG_SHOW_VIDEO_CHANNEL, 500);
            }
        }
    }

    /**
     * Both watchers call back into this activity; unregisterWatchers nulls them, so the second
     * call from justExitPge or onDestroy does nothing.
     */
    protected void registerWatchers() {
        mScreenStateWatcher = new ScreenStateWatcher(this);
        mScreenStateWatcher.setListener(this);
        mScreenStateWatcher.register();

        mNetworkStateWatcher = new NetworkStateWatcher(this);
        mNetworkStateWatcher.setListener(this);
        mNetworkStateWatcher.register();
    }

    protected void unregisterWatchers() {
        if (mNetworkStateWatcher != null) {
            mNetworkStateWatcher.unregister();
            mNetworkStateWatcher = null;
        }
        if (mScreenStateWatcher != null) {
            mScreenStateWatcher.unregister();
            mScreenStateWatcher = null;
        }
    }

    /**
     * The portrait container is full screen width and 16:9 tall: 1080 wide gives (int)(1080 /
     * 1.7777778) = 607. Landscape sizes come from initUI instead.
     */
    private void requestSurfaceParentSize() {
        if (isOrientationPortrait()) {
            portVideoContainerWidth = SystemUtils.getRealScreenWidth();
            portVideoContainerHeight = (int) (portVideoContainerWidth / W_H_16_9_RATIO);
            requestParentLayout(portVideoContainerWidth, portVideoContainerHeight);
        } else if (isOrientationLandScape()) {
        }
    }

    /**
     * Countdown digits for the unlock hold, drawn as white centred text with fade transitions and
     * hidden until the unlock button is pressed.
     */
    private void initTextSwitcher() {
        mCountDownSwitcher = (TextSwitcher) findViewById(R.id.video_unlock_count_down);
        mCountDownSwitcher.setVisibility(View.GONE);
        mCountDownSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                TextView cdText = new TextView(VideoActivity.this);
                cdText.setGravity(Gravity.CENTER);
                cdText.setTextColor(Color.WHITE);
                cdText.setTextSize(getResources().getDimension(R.dimen.content_x_large_size));
                return cdText;
            }
        });
        Animation in = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
        Animation out = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);

        mCountDownSwitcher.setInAnimation(in);
        mCountDownSwitcher.setOutAnimation(out);
    }

    /**
     * Builds both control sets from one layout; both are kept and switched by orientation. The
     * landscape indicator marks are tinted white.
     */
    private void initUI() {
        setContentView(R.layout.video_fragment_layout);

        initTextSwitcher();

        mAirplayStaticBg = (ImageView) findViewById(R.id.airplay_static_bg);
        mAirplayStaticBg.setOnTouchListener(this);
        bottomRightContainer = (ViewGroup) findViewById(R.id.more_tools_bottom_right_container);
        bottomRightMark = (ImageView) findViewById(R.id.more_tools_bottom_right);
        bottomRightText = (TextView) findViewById(R.id.more_tools_bottom_right_text);
        bottomCenterContainer = (ViewGroup) findViewById(R.id.more_tools_bottom_center_container);
        bottomCenterMark = (ImageView) findViewById(R.id.more_tools_bottom_center);
        bottomCenterText = (TextView) findViewById(R.id.more_tools_bottom_center_text);
        bottomLeftContainer = (ViewGroup) findViewById(R.id.more_tools_bottom_left_container);
        bottomLeftMark = (ImageView) findViewById(R.id.more_tools_bottom_left);
        bottomLeftText = (TextView) findViewById(R.id.more_tools_bottom_left_text);

        bottomRightContainerLand = (ViewGroup) findViewById(R.id.more_tools_bottom_right_container_land);
        bottomRightMarkLand = (ImageView) findViewById(R.id.more_tools_bottom_right_land);
        bottomRightMarkLand.setColorFilter(getResources().getColor(R.color.white));
        bottomRightTextLand = (TextView) findViewById(R.id.more_tools_bottom_right_text_land);
        bottomCenterContainerLand = (ViewGroup) findViewById(R.id.more_tools_bottom_center_container_land);
        bottomCenterMarkLand = (ImageView) findViewById(R.id.more_tools_bottom_center_land);
        bottomCenterMarkLand.setColorFilter(getResources().getColor(R.color.white));
        bottomCenterTextLand = (TextView) findViewById(R.id.more_tools_bottom_center_text_land);
        bottomLeftContainerLand = (ViewGroup) findViewById(R.id.more_tools_bottom_left_container_land);
        bottomLeftMarkLand = (ImageView) findViewById(R.id.more_tools_bottom_left_land);
        bottomLeftMarkLand.setColorFilter(getResources().getColor(R.color.white));
        bottomLeftTextLand = (TextView) findViewById(R.id.more_tools_bottom_left_text_land);

        mRoot = findViewById(R.id.root);
        progressBar = findViewById(R.id.progress_bar);
        progressBar.setVisibility(View.GONE);

        topBarContainerLand = findViewById(R.id.top_container_landscape);
        topBarContainerLand.setOnTouchListener(this);
        topBackLand = findViewById(R.id.audio_top_back_btn_landscape);
        if (isFromPractice) {
            ((ImageButton) topBackLand).setBackgroundResource(R.drawable.nav_icon_close);
        }
        topBackLand.setOnClickListener(this);
        mTitleLand = (TextView) findViewById(R.id.video_name_landscape);
        moreToolsBtnLand = (ImageView) findViewById(R.id.more_tools_land);
        moreToolsBtnLand.setOnClickListener(this);
        childrenUnlockTv = (TextView) findViewById(R.id.children_unlock);
        // Tints the unlock button's left drawable. setBounds is needed because
        // setCompoundDrawables uses the drawable's current bounds instead of its intrinsic size.
        Drawable[] drs = childrenUnlockTv.getCompoundDrawables();
        Drawable drLeft = drs[0];
        drLeft.setColorFilter(getResources().getColor(R.color.watch_color), PorterDuff.Mode.SRC_ATOP);
        drLeft.setBounds(0, 0, drLeft.getIntrinsicWidth(), drLeft.getIntrinsicHeight());
        childrenUnlockTv.setCompoundDrawables(drLeft, null, null, null);
        childrenUnlockTv.setOnTouchListener(this);

        moreToolsBtn = (ImageView) findViewById(R.id.more_tools);
        moreToolsBtn.setOnClickListener(this);
        mVideoContainer = findViewById(R.id.video_parent_container);
        mMenu = findViewById(R.id.nav_menu);
        mMenu.setOnClickListener(this);
        mMenuLand = findViewById(R.id.nav_menu_land);
        mMenuLand.setOnClickListener(this);
        mCurrentTimeTv = (TextView) findViewById(R.id.current_time_tv);
        mCurrentTimeTv.setText("00:00");
        mTotalTimeTv = (TextView) findViewById(R.id.total_time_tv);
        mTotalTimeTv.setText("00:00");

        mCurrentTimeTvLand = (TextView) findViewById(R.id.current_time_tv_land);
        mCurrentTimeTvLand.setText("00:00");

        mTotalTimeTvLand = (TextView) findViewById(R.id.total_time_tv_land);
        mTotalTimeTvLand.setText("00:00");

        mChannelName = (TextView) findViewById(R.id.channel_name);

        mChannelNameLand = (TextView) findViewById(R.id.channel_name_land);
        mChannelNameLand.setVisibility(View.VISIBLE);
        mTitleLand.setVisibility(View.GONE);

        mFavVideo = (ImageView) findViewById(R.id.fav_this_video);
        mFavVideo.setOnClickListener(this);

        mPlayBtn = (ImageView) findViewById(R.id.btn_play_video);
        mPlayBtn.setOnClickListener(this);
        mPlayNextBtn = (ImageView) findViewById(R.id.btn_play_next_video);
        mPlayNextBtn.setOnClickListener(this);
        mPlayPreBtn = (ImageView) findViewById(R.id.btn_play_pre_video);
        mPlayPreBtn.setOnClickListener(this);
        mSeekBar = (SeekBar) findViewById(R.id.controller_container).findViewById(R.id.media_controller_seek_bar);
        mSeekBar.setProgress(0);
        // Both bars run from 0 to 1000, so positions are kept in thousandths of the duration.
        mSeekBar.setMax(1000);
        mSeekBar.setOnSeekBarChangeListener(this);
        findViewById(R.id.full_screen_btn).setOnClickListener(this);
        // land
        mPlayBtnLand = (ImageView) findViewById(R.id.btn_play_video_land);
        mPlayBtnLand.setOnClickListener(this);
        mPlayNextBtnLand = (ImageView) findViewById(R.id.btn_play_next_video_land);
        mPlayNextBtnLand.setOnClickListener(this);
        mPlayPreBtnLand = (ImageView) findViewById(R.id.btn_play_pre_video_land);
        mPlayPreBtnLand.setOnClickListener(this);

        mediaControllerLand = (LinearLayout) findViewById(R.id.media_controller_land);
        mediaControllerLand.setOnTouchListener(this);
        mediaControllerLand.setVisibility(View.GONE);
        mSeekBarLand = (SeekBar) mediaControllerLand.findViewById(R.id.media_controller_seek_bar_land);
        mSeekBarLand.setProgress(0);
        mSeekBarLand.setMax(1000);
        mSeekBarLand.setOnSeekBarChangeListener(this);
        findViewById(R.id.full_screen_btn_land).setOnClickListener(this);

        mMirrorRenderBtn = (ImageView) findViewById(R.id.mirror_render_btn);
        mMirrorRenderBtn.setOnClickListener(this);
        mMirrorRenderBtnLand = (ImageView) findViewById(R.id.mirror_render_btn_land);
        mMirrorRenderBtnLand.setOnClickListener(this);

        titleContainer = (RelativeLayout) findViewById(R.id.title_container);
        mBottomMediaControllContainer = (LinearLayout) findViewById(R.id.bottom_media_controll_container);
        mSeekBarPortaitControllerContainer = (RelativeLayout) findViewById(R.id.seekbar_controller_container_portait);
        topBarContainer = findViewById(R.id.top_bar);
        findViewById(R.id.audio_top_back_btn_portrait).setOnClickListener(this);

        initListTip();

        // On a fresh start the landscape pair takes the short screen side as width and the long
        // side as height, whatever the current orientation; restored values skip this.
        if (landVideoContainerWidth == 0 && landVideoContainerHeight == 0) {
            int realScreenHeight = SystemUtils.getRealScreenHeight();
            int realScreenWidth = SystemUtils.getRealScreenWidth();
            landVideoContainerWidth = Math.min(realScreenHeight, realScreenWidth);
            landVideoContainerHeight = Math.max(realScreenHeight, realScreenWidth);
        }
        // Practice launches go straight to landscape and hide the channel name, orientation
        // toggle, tools and list buttons, leaving only playback and back.
        if (isFromPractice) {
            requestLandscape();
            findViewById(R.id.channel_name_land).setVisibility(View.GONE);
            findViewById(R.id.full_screen_btn_land).setVisibility(View.GONE);
            findViewById(R.id.more_tools_land).setVisibility(View.GONE);
            mMenuLand.setVisibility(View.GONE);
            ((ImageView) findViewById(R.id.audio_top_back_btn_portrait)).setImageResource(R.drawable.nav_icon_back);
            updateViewViaOrientation();
        }
        mVideoSurface = (SurfaceView) findViewById(R.id.video_surface);
        mSurfaceCover = findViewById(R.id.surface_view_cover);
        requestSurfaceParentSize();
        mSurfaceHolder = mVideoSurface.getHolder();

        // Surface callbacks hand the display to the presenter; until surfaceCreated fires, the
        // player has nothing to draw on.
        mSurfaceHolder.addCallback(this);

        mVideoSurface.setOnTouchListener(this);
        initErrorDialog();
    }

    /**
     * Whether the list tip was dismissed is kept in preferences, so the tip shows only until the
     * first click on it or on the list button.
     */
    private void initListTip() {
        mShowListTip = (TextView) findViewById(R.id.show_list_tip);
        mShowListTip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setHasClickedListTip();
            }
        });
        hasClickListTip = PrefsUtils.getBoolean("VIDEO_LIST_TIPS_CLICK_FLAG", false);
        showListTip();
    }

    private boolean hasClickListTip;

    private void setHasClickedListTip() {
        if (!hasClickListTip) {
            hasClickListTip = true;
            PrefsUtils.putBooleanAsync("VIDEO_LIST_TIPS_CLICK_FLAG", true);
            showListTip();
        }
    }

    /**
     * Visible only outside practice, before it was dismissed, and while either top bar is visible.
     */
    private void showListTip() {
        if (!isFromPractice && !hasClickListTip
                && (topBarContainer.getVisibility() == View.VISIBLE || topBarContainerLand.getVisibility() == View.VISIBLE)) {
            mShowListTip.setVisibility(View.VISIBLE);
        } else {
            mShowListTip.setVisibility(View.GONE);
        }
    }

    /**
     * Sizes are saved before the presenter state and super, so onCreate can restore them before
     * building the UI.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt(KEY_LAND_WIDTH, landVideoContainerWidth);
        outState.putInt(KEY_LAND_HEIGHT, landVideoContainerHeight);
        outState.putInt(KEY_PORT_WIDTH, portVideoContainerWidth);
        outState.putInt(KEY_PORT_HEIGHT, portVideoContainerHeight);

        if (getPresenter() != null) {
            getPresenter().onSaveInstanceState(outState);
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * The error dialog takes 8/9 of the screen width and closes on an outside touch;
     * showErrorDialog rebuilds it before each show.
     */
    private void initErrorDialog() {
        mErrorDialog = new Dialog(this, R.style.FullScreenDialog);
        int w = SystemUtils.getRealScreenWidth() * 8 / 9;
        int h = ViewGroup.LayoutParams.WRAP_CONTENT;
        mErrorDialog.getWindow().setLayout(w, h);
        View view = LayoutInflater.from(this).inflate(R.layout.alert_dialog_layout, null);
        mErrorDialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mErrorDialog.setCancelable(true);
        mErrorDialog.setCanceledOnTouchOutside(true);
        ((TextView) mErrorDialog.findViewById(R.id.alert_text)).setText(R.string.video_error);
        ((ImageView) mErrorDialog.findViewById(R.id.alert_icon)).setImageResource(R.drawable.icon_alert);
    }


    /**
     * Any error dialog already showing is closed and a new one built, so repeated errors don't
     * stack dialogs; nothing is shown while the page is finishing.
     */
    private void showErrorDialog() {
        if (mErrorDialog != null && mErrorDialog.isShowing()) {
            mErrorDialog.dismiss();
        }
        if (!isFinishing()) {
            initErrorDialog();
            mErrorDialog.show();
        }
    }

    /**
     * Pauses first so the video isn't playing behind the list, then hands the list the current
     * channel, title, index and level. Without a channel id the bundle carries only the channel
     * data.
     */
    @Override
    public void gotoChannelSelect() {
        // first pause, then show the menu
        try {
            if (getPresenter() != null) {
                getPresenter().setPlayPause();
            }
        } catch (Exception e) {
            CrashReporter.logException(e);
        }

        updatePlayButton(true);

        Bundle bundle = new Bundle();
        if (mChannelId != null) {
            bundle.putString(KEY_CHANNEL, mChannelId);
            bundle.putString(KEY_CHANNEL_TTL, mChannelName.getText().toString());
            bundle.putInt(KEY_INDEX, mIndex);
            bundle.putInt(KEY_LEVEL, mLevel);
        }
        onShowVideoChannel(bundle);
    }

    /**
     * The first show adds the list on top of the root with a back stack entry, which is how back
     * finds it by tag; later shows refresh and unhide the same instance. The commit tolerates
     * state loss, so it also works after onSaveInstanceState.
     */
    private void onShowVideoChannel(Bundle bundle) {
        final FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.setCustomAnimations(R.anim.slide_in_from_top, R.anim.slide_out_to_top, R.anim.slide_in_from_top, R.anim.slide_out_to_top);
        mVideoChannelListFragment = VideoChannelListFragment.findOrCreateFragment(fm);
        bundle.putParcelableArrayList(KEY_CHANNEL_DATA, mVideoChannelData);

        if (mVideoChannelListFragment.isAdded()) {
            mVideoChannelListFragment.refreshUI(bundle);
            ft.show(mVideoChannelListFragment);
        } else {
            mVideoChannelListFragment.setArguments(bundle);
            ft.add(R.id.root, mVideoChannelListFragment, VideoChannelListFragment.FRAGMENT_TAG);
            ft.addToBackStack(VideoChannelListFragment.FRAGMENT_TAG);
        }
        ft.commitAllowingStateLoss();
    }

    public boolean isVideoChannelListFragmentShowing() {
        return mVideoChannelListFragment != null && !mVideoChannelListFragment.isHidden();
    }

    public void onChangeChannel(String channel_id, String _id, String title, int index, boolean expand, boolean singleRes) {
        changeChannel(channel_id, _id, title, index, expand, singleRes);
    }

    @Override
    public void onSearchAction() {

    }

    @Override
    public void onAlreadySwitchToFirst() {
        SystemMsgService.show("已到第一个视频");
    }

    /**
     * Switching channels clears the single rid before telling the presenter, so the presenter
     * works in channel mode and the next/previous buttons come back.
     */
    public void changeChannel(String channel_id, String _id, String title, int index, boolean expand, boolean singleRes) {
        updatePlayButton(false);

        mChannelId = channel_id;
        mChannelTitle = title;
        // 当有了新的频道时, vid要清0
        mRid = null;
        if (getPresenter() != null) {
            getPresenter().setRid(mRid);
            getPresenter().setChannelId(mChannelId);
            getPresenter().doChannelSelectAction(_id, index, expand, singleRes);
        }

        if (getPresenter() != null) {
            getPresenter().updateFavIcon();
        }

        changeVisibilityViaRid();
    }

    /**
     * A search pick plays that result as a single resource under the default channel and closes
     * the channel list. A cancel marks the player as paused by the user and keeps the keyword,
     * position and results for the next search. Both paths, and other request codes, refresh the
     * heart and the rid-dependent controls.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case SEARCH_VIDEO:
                if (resultCode == Activity.RESULT_OK) {
                    if (null == data) {
                        return;
                    }
                    // 把选中第几个的信息传给第一次进搜索页的View
                    searchKeyword = data.getStringExtra("KEY_KEY_WORD");
                    searchFirstPos = data.getIntExtra("KEY_FIRST_POSITION", 0);
                    searchResult = data.getParcelableArrayListExtra("KEY_SEARCH_DATA");
                    String _id = data.getStringExtra("KEY_SEARCH_RESULT");
                    mRid = _id;
                    if (getPresenter() != null) {
                        getPresenter().setRid(mRid);
                        getPresenter().setChannelId(DEFAULT_CHANNEL_ID);
                        getPresenter().doChannelSelectAction(mRid, 0, false, true);
                    }
                    onBackPressed(true);
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    if (getPresenter() != null) {
                        getPresenter().setLastPaused(true);
                    }
                    if (null == data) {
                        return;
                    }
                    // 把选中第几个的信息传给第一次进搜索页的View
                    searchKeyword = data.getStringExtra("KEY_KEY_WORD");
                    searchFirstPos = data.getIntExtra("KEY_FIRST_POSITION", 0);
                    searchResult = data.getParcelableArrayListExtra("KEY_SEARCH_DATA");
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
        if (getPresenter() != null) {
            getPresenter().updateFavIcon();
        }
        changeVisibilityViaRid();
    }

    /**
     * With a rid the channel label shows a fixed word and next/previous are hidden: invisible in
     * portrait so the layout keeps its spacing, gone in landscape.
     */
    private void changeVisibilityViaRid() {
        mChannelName.setText(TextUtils.isEmpty(mRid) ? mChannelTitle : "频道");
        mChannelNameLand.setText(TextUtils.isEmpty(mRid) ? mChannelTitle : "频道");
        mPlayNextBtn.setVisibility(TextUtils.isEmpty(mRid) ? View.VISIBLE : View.INVISIBLE);
        mPlayNextBtnLand.setVisibility(TextUtils.isEmpty(mRid) ? View.VISIBLE : View.GONE);
        mPlayPreBtn.setVisibility(TextUtils.isEmpty(mRid) ? View.VISIBLE : View.INVISIBLE);
        mPlayPreBtnLand.setVisibility(!TextUtils.isEmpty(mRid) ? View.GONE : View.VISIBLE);
    }

    /**
     * Modal dialog at half the screen width in landscape and 90% in portrait; confirm plays the
     * next video through playNext(false), and cancel closes the page.
     */
    @Override
    public void showSingleLoopDialog() {
        final Dialog dialog = new Dialog(this, R.style.FullScreenDialog);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams windowManagerParams = window.getAttributes();
        dialog.setContentView(R.layout.single_loop_dialog);
        int w = 0;
        if (isOrientationLandScape()) {
            w = SystemUtils.getRealScreenWidth() * 5 / 10;
        } else if (isOrientationPortrait()) {
            w = SystemUtils.getRealScreenWidth() * 9 / 10;
        }
        int h = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setLayout(w, h);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        dialog.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (getPresenter() != null) {
                    getPresenter().playNext(false);
                }
            }
        });
        dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
                overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
            }
        });
        try {
            dialog.show();
        } catch (Exception e) {
        }
    }

    /**
     * Reuses one Dialog but inflates its content again on every open, so the view fields set below
     * always point at the current content. The loop settings appear only in channel mode and the
     * heart only in landscape.
     */
    public void showMoreToolsDlg() {
        if (mMoreToolsDlg == null) {
            mMoreToolsDlg = new Dialog(this, R.style.FullScreenBottomUpTransDialogStyle);
        }
        if (mMoreToolsDlg != null && mMoreToolsDlg.isShowing()) {
            mMoreToolsDlg.dismiss();
        }
        Window window = mMoreToolsDlg.getWindow();
        WindowManager.LayoutParams windowManagerParams = window.getAttributes();
        window.setGravity(Gravity.BOTTOM);
        window.getAttributes().windowAnimations = R.style.FullScreenBottomUpTransDialogStyle;
        mMoreToolsDlg.setContentView(R.layout.video_tools_pop_layout);
        mMoreToolsDlg.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mMoreToolsDlg.setCancelable(true);
        mMoreToolsDlg.setCanceledOnTouchOutside(true);
        mMoreToolsDlg.findViewById(R.id.loop_container).setVisibility(TextUtils.isEmpty(mRid) ? View.VISIBLE : View.GONE);
        View favContainer = mMoreToolsDlg.findViewById(R.id.fav_container);
        favContainer.setVisibility(isOrientationLandScape() ? View.VISIBLE : View.GONE);
        mFavVideoLand = (ImageView) mMoreToolsDlg.findViewById(R.id.fav_this_video_land);
        mFavVideoLand.setColorFilter(getResources().getColor(R.color.watch_color));
        mFavVideoLand.setOnClickListener(this);
        mFavVideoLand.setImageResource(mIsCurrentFav ? R.drawable.control_btn_bookmarked : R.drawable.control_btn_unbookmark);
        loopBtn = (ImageView) mMoreToolsDlg.findViewById(R.id.loop_btn);
        loopBtn.setOnClickListener(this);
        loopBtn.setImageResource(singleLoop ? R.drawable.control_btn_loop_on : R.drawable.control_btn_loop_off);
        loopBtn.setColorFilter(getResources().getColor(R.color.watch_color));
        loopTipsTv = (TextView) mMoreToolsDlg.findViewById(R.id.loop_btn_tips);
        loopTipsTv.setOnClickListener(this);
        // all loop/ single loop
        loopTipsTv.setText(singleLoop ? R.string.single_loop_tips : R.string.all_loop_tips);
        childrenLockIv = (ImageView) mMoreToolsDlg.findViewById(R.id.children_lock);
        childrenLockIv.setColorFilter(getResources().getColor(R.color.watch_color));
        childrenLockIv.setOnClickListener(this);
        childrenTipsTv = (TextView) mMoreToolsDlg.findViewById(R.id.children_lock_btn_tips);
        childrenTipsTv.setOnClickListener(this);
        mShareBtn = (ImageView) mMoreToolsDlg.findViewById(R.id.share_this_video);
        mShareBtn.setColorFilter(getResources().getColor(R.color.watch_color));
        mShareBtn.setOnClickListener(this);
        shareTipsTv = (TextView) mMoreToolsDlg.findViewById(R.id.share_btn_tips);
        shareTipsTv.setOnClickListener(this);

        // video time control
        videoLmtCtlIv = (ImageView) mMoreToolsDlg.findViewById(R.id.video_limit_control_iv);
        videoLmtCtlIv.setColorFilter(getResources().getColor(R.color.watch_color));
        videoLmtCtlIv.setOnClickListener(this);
        videoLmtCtlNumTv = (TextView) mMoreToolsDlg.findViewById(R.id.video_limit_control_tv);
        videoLmtCtlNumTv.setTextColor(getResources().getColor(R.color.watch_color));
        videoLmtCtlIv.setImageResource(R.drawable.icon_minute_1);
        videoLmtCtlNumTv.setVisibility(View.VISIBLE);
        // The minute label reads the stored limit, defaulting to option 2; a stored 0 is shown as
        // option 1, which is what turning the switch on stores in that case.
        int limit = PrefsUtils.getInt("PREFS_KEY_VIDEO_CTRL_TIME", VideoTimeControl.VIDEO_TIME_OPTIONS[2]);
        if (limit == 0) {
            limit = VideoTimeControl.VIDEO_TIME_OPTIONS[1];
        }
        videoLmtCtlNumTv.setText("" + limit);
        videoLmtCtlNumTv.setOnClickListener(this);
        videoLmtCtlTv = (TextView) mMoreToolsDlg.findViewById(R.id.video_limit_control_tips);
        videoLmtCtlTv.setOnClickListener(this);
        mRemaingTimeLimit = (TextView) mMoreToolsDlg.findViewById(R.id.remaing_time_limit);
        if (VideoTimeControl.getInstance().isTimeControlOn()) {
            videoLmtCtlTv.setVisibility(View.GONE);
            mRemaingTimeLimit.setText("剩余时间" + PlayTimeLimit.getRemainingMinutes() + "分钟");
        } else {
            videoLmtCtlTv.setVisibility(View.VISIBLE);
        }

        // video time control switch
        videoLmtCtlSwitch = (SwitchButton) mMoreToolsDlg.findViewById(R.id.video_time_control_switch);
        // The switch starts on only when the limit is on with a non-zero minute value; it is set
        // before the listener is attached, so no change event fires.
        if (VideoTimeControl.getInstance().isTimeControlOn()) {
            int lastTimeLimitSet = VideoTimeControl.getInstance().getCtrlTime();
            if (lastTimeLimitSet == 0) {
                videoLmtCtlSwitch.setCheckedImmediately(false);
            } else {
                videoLmtCtlSwitch.setCheckedImmediately(true);
            }
        } else {
            videoLmtCtlSwitch.setCheckedImmediately(false);
        }
        // Turning on starts the countdown if a video is playing and enables the limit, storing
        // option 1 first when no minutes are stored; a negative stored value flips the switch
        // back. Turning off disables the limit when minutes are stored and stops the countdown.
        // The dialog closes 500 ms later.
        videoLmtCtlSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                int lastTimeLimitSet = VideoTimeControl.getInstance().getCtrlTime();
                if (isChecked) {
                    if (getPresenter().isInPlaybackState()) {
                        mTimeRunnable.start();
                    }
                    if (lastTimeLimitSet > 0) {
                        VideoTimeControl.getInstance().setTimeControlOn(true);
                    } else if (lastTimeLimitSet == 0) {
                        VideoTimeControl.getInstance().setCtrlTime(VideoTimeControl.VIDEO_TIME_OPTIONS[1]);
                        VideoTimeControl.getInstance().setTimeControlOn(true);
                    } else {
                        videoLmtCtlSwitch.setChecked(false);
                    }
                } else {
                    if (lastTimeLimitSet > 0) {
                        VideoTimeControl.getInstance().setTimeControlOn(false);
                    }
                    mTimeRunnable.stop();
                }
                updateMoreToolsIcons();
                if (mMoreToolsDlg != null) {
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mMoreToolsDlg.dismiss();
                        }
                    }, 500);
                }
            }
        });
        try {
            mMoreToolsDlg.show();
        } catch (Exception ignored) {
        }
    }

    /**
     * Reused non-cancellable dialog whose layout follows the orientation; its only way out is
     * cancel, which closes the page.
     */
    @Override
    public void onShowVideoLimitDialog() {

        if (mTakeBreakDialog == null) {
            mTakeBreakDialog = new Dialog(this, R.style.FullScreenDialog);
        }

        Window window = mTakeBreakDialog.getWindow();
        WindowManager.LayoutParams windowManagerParams = window.getAttributes();
        if (isOrientationLandScape()) {
            mTakeBreakDialog.setContentView(R.layout.layout_video_limit_dlg_land);
        } else {
            mTakeBreakDialog.setContentView(R.layout.layout_video_limit_dlg);
        }
        int w = 0;
        if (isOrientationLandScape()) {
            w = SystemUtils.getRealScreenWidth() * 5 / 10;
        } else if (isOrientationPortrait()) {
            w = SystemUtils.getRealScreenWidth() * 9 / 10;
        }
        int h = ViewGroup.LayoutParams.WRAP_CONTENT;
        mTakeBreakDialog.getWindow().setLayout(w, h);
        mTakeBreakDialog.setCancelable(false);
        mTakeBreakDialog.setCanceledOnTouchOutside(false);

        mTakeBreakDialog.findViewById(R.id.dialog_root).setBackgroundColor(Color.parseColor("#ffffff"));

        mTakeBreakDialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTakeBreakDialog.dismiss();
                finish();
                overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
            }
        });
        try {
            if (!mTakeBreakDialog.isShowing())
                mTakeBreakDialog.show();
        } catch (Exception ignored) {
        }
    }

    /**
     * Replaces any queued alert with one sent now; MessageHandler shows it and closes it 400 ms
     * later.
     */
    @Override
    public void showErrorAlertDialog() {
        if (mHandler != null) {
            if (mHandler.hasMessages(SHOW_ALERT)) {
                mHandler.removeMessages(SHOW_ALERT);
            }
            Message msg = mHandler.obtainMessage(SHOW_ALERT);
            msg.sendToTarget();
        }
    }

    /**
     * Stores the frame size and lays the surface out again for the current orientation. While the
     * child lock is on, nothing is resized or shown, so the locked screen stays as it is. Portrait
     * uses the full screen width with the saved portrait height.
     */
    @Override
    public void onPrepareAdjustVideoSize(int videoW, int videoH) {
        if (!isChildrenLock) {
            if (isOrientationPortrait()) {
                mShowing = true;
            }
            resumeUpdateProgress();
            prepareForFadeOut();
        }
        mVideoWidth = videoW;
        mVideoHeight = videoH;
        if (!isChildrenLock) {
            if (isOrientationPortrait()) {
                showStatusBar(true);
                updateViewViaOrientation();
                requestParentLayout(SystemUtils.getRealScreenWidth(), portVideoContainerHeight);
                requestSurfaceLayout(portVideoContainerWidth, portVideoContainerHeight);
            } else if (isOrientationLandScape()) {
                showStatusBar(false);
                updateViewViaOrientation();
                mChannelName.setVisibility(View.INVISIBLE);
                requestParentLayout(ViewGroup.LayoutParams.MATCH_PARENT, SystemUtils.getRealScreenWidth());
                requestSurfaceLayout(landVideoContainerHeight, landVideoContainerWidth);
            }
        }
    }

    /**
     * Unit-course version of the finish flow: the finish animation after 400 ms, then on dismiss
     * the page leaves and event code 4114 is posted with the unit data and sub-task id.
     * mIsCourseFinished is set at once so that back call exits instead of asking.
     */
    @Override
    public void onSubCourseReportSucceed(final UnitDataTemplate unitDataTemplate, final String subTaskId) {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mHandler.removeCallbacks(this);
                CourseFinishAnimDlg courseFinishAnimDlg = CourseFinishAnimDlg.findOrCreateFragment(getSupportFragmentManager());
                courseFinishAnimDlg.show(getSupportFragmentManager());
                courseFinishAnimDlg.setIDismissListener(new CourseFinishAnimDlg.IDismissListener() {
                    @Override
                    public void onDismiss() {
                        onBackPressed();
                        RxBus.getInstance().post(new UnitEvent(4114, unitDataTemplate, subTaskId));
                    }
                });
            }
        },400);
        mIsCourseFinished = true;
    }

    /**
     * Posts event code 4116 before leaving.
     */
    @Override
    public void onSubCourseReportFailed() {
        cancelSubCourse();
        onBackPressed();
    }

    private void cancelSubCourse() {
        RxBus.getInstance().post(new UnitEvent(4116));
    }

    /**
     * Runs on the UI thread. Visibility and clickability are set separately, so a shown button may
     * not respond to taps.
     */
    @Override
    public void onUpdateRenderIcon(final boolean visible, final boolean enable) {
        if (mMirrorRenderBtn != null && mMirrorRenderBtnLand != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mMirrorRenderBtn.setVisibility(visible ? View.VISIBLE : View.GONE);
                    mMirrorRenderBtn.setClickable(enable);
                    mMirrorRenderBtnLand.setVisibility(visible ? View.VISIBLE : View.GONE);
                    mMirrorRenderBtnLand.setClickable(enable);
                }
            });
        }
    }

    @Override
    public boolean isFromPratise() {
        return isFromPractice;
    }

    /**
     * Course and task ids from the course ticket, or null without one.
     */
    @Override
    public String[] getCourseIds() {
        return mTaskTicket != null ? new String[]{mTaskTicket.getCourseId(), mTaskTicket.getTaskId()} : null;
    }

    /**
     * Builds the chooser anew each time from the presenter's current render list, closing any
     * older chooser first.
     */
    @Override
    public void showRenderChooser() {
        if (mConnectDialog != null && mConnectDialog.isShowing()) {
            mConnectDialog.dismiss();
        }
        final Map<String, RenderInfo> renders = getPresenter().getMirrorRenderInfo();
        mConnectDialog = new ConnectDialog(this, new IRenderChooserAction() {

            @Override
            public void onRenderSelected(RenderInfo renderInfo) {
                getPresenter().onRenderClicked(renderInfo);
            }
        }, renders.values());
        mConnectDialog.setCanceledOnTouchOutside(true);
        mConnectDialog.show();
    }

    /**
     * Starting playback on an external renderer pauses local playback.
     */
    @Override
    public void onRenderPlayStart() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (getPresenter() != null) {
                        getPresenter().setPlayPause();
                    }
                } catch (Exception e) {
                    CrashReporter.logException(e);
                }
            }
        });
    }

    /**
     * While casting, a static background replaces the surface, the more-tools group is hidden, and
     * the controls are enabled again to steer the remote playback.
     */
    @Override
    public void onRenderPlayConntected() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAirplayStaticBg.setVisibility(View.VISIBLE);
                mVideoSurface.setVisibility(View.INVISIBLE);
                mMirrorRenderBtn.setSelected(true);
                mMirrorRenderBtnLand.setSelected(true);
                ((ViewGroup) moreToolsBtn.getParent()).setVisibility(View.INVISIBLE);
                ((ViewGroup) moreToolsBtnLand.getParent()).setVisibility(View.INVISIBLE);
                setControllerEnable(true);
            }
        });
    }

    /**
     * Reverses the connected state unless the page is closing, then resumes progress updates and
     * lets the presenter continue playing locally.
     */
    @Override
    public void onRenderPlayDisConntected() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                mAirplayStaticBg.setVisibility(View.INVISIBLE);
                mMirrorRenderBtn.setSelected(false);
                mMirrorRenderBtnLand.setSelected(false);
                ((ViewGroup) moreToolsBtn.getParent()).setVisibility(View.VISIBLE);
                ((ViewGroup) moreToolsBtnLand.getParent()).setVisibility(View.VISIBLE);
                resumeUpdateProgress();
                try {
                    mVideoSurface.setVisibility(View.VISIBLE);
                } catch (Exception ignored) {
                }
                if (getPresenter() != null) {
                    getPresenter().onPlayFromRender();
                }
            }
        });
    }

    @Override
    public void onRenderPlayStop() {
        if (getPresenter() != null) {
            getPresenter().onPlay();
        }
    }

    @Override
    public void onRenderPlaySeek() {

    }

    /**
     * Bus events are matched by numeric code: 4097 calls onLoginSucceed and 4103 calls
     * onChildGained; other codes and errors are ignored. The subscription is added to the
     * activity's subscription list.
     */
    private void addEventObserver() {
        getSubscriptions().add(RxBus.getInstance().toObservable(SourceEvent.class)
                .subscribe(new Action1<SourceEvent>() {
                    @Override
                    public void call(SourceEvent loginEvent) {
                        switch (loginEvent.eventType) {
                            case 4097:
                                onLoginSucceed();
                                break;
                            case 4103:
                                onChildGained();
                                break;
                            default:
                                break;
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {

                    }
                }));
    }

    /**
     * A login without any child profile leads to the add-child page; with one, only the heart is
     * refreshed.
     */
    public void onLoginSucceed() {
        if (UserInfoManager.getInstance().hasBabies()) {
            if (getPresenter() != null) {
                getPresenter().updateFavIcon();
            }
        } else {
            showAddBabyPage();
        }
    }

    public void onChildGained() {
        if (getPresenter() != null) {
            getPresenter().updateFavIcon();
        }
    }

    /**
     * An invalid surface is logged and the view's visibility toggled so it builds a new one. A
     * valid surface goes to the presenter, with the spinner scheduled unless the user paused last.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        CrashReporter.log("[surfaceCreated]...");
        // 可能透传过来的surface已失效, 再次重新set visibility
        Surface surface = holder.getSurface();
        if (null == surface || !surface.isValid()) {
            CrashReporter.log("[set visibility]...surface is inValid.");
            CrashReporter.logException(new Exception("Invalid surface view."));
            mVideoSurface.setVisibility(View.INVISIBLE);
            mVideoSurface.setVisibility(View.VISIBLE);
        } else {
            if (!getPresenter().isLastPaused()) {
                showLoadingProgress();
            }
            if (getPresenter() != null) {
                getPresenter().setMediaPlayerDisplay(holder, true);
            }

        }
    }

    /**
     * A zero width or height is handed to the presenter as a malformed video.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

        CrashReporter.log("[surfaceChanged]");
        // 视频分辨率为0时交给presenter处理
        if ((width == 0 || height == 0) && getPresenter() != null) {
            getPresenter().handleMalFormedVideo();
        }
    }

    /**
     * Releases the surface and asks the presenter to save the position, so playback can pick up
     * from there when a new surface arrives.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        try {
            holder.getSurface().release();
        } catch (Exception e) {
            CrashReporter.logException(e);
        }

        CrashReporter.log("[surfaceDestroyed]");
        if (getPresenter() != null) {
            getPresenter().savePosWhilePause();
        }
    }

    @Override
    public void updateChannelName(final String chnName) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mChannelName != null)
                    mChannelName.setText(chnName);
                if (mChannelNameLand != null)
                    mChannelNameLand.setText(chnName);
            }
        });
    }

    /**
     * Keeps its own copy of the list for later channel-list opens, and refreshes a list that is
     * already attached.
     */
    @Override
    public void updateVideoChannelData(ArrayList<VideoChannelTemplate.DataPart> videoChannelData) {
        mVideoChannelData = new ArrayList<>(videoChannelData);
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(VideoChannelListFragment.FRAGMENT_TAG);
        if (fragment instanceof VideoChannelListFragment) {
            ((VideoChannelListFragment) fragment).refreshList(videoChannelData);
        }
    }

    /**
     * The landscape title is shown only for practice launches.
     */
    @Override
    public void updateTitle(String titleName) {
        ((TextView) findViewById(R.id.song_title)).setText(titleName);
        if (isFromPractice) {
            mTitleLand.setVisibility(View.VISIBLE);
            mTitleLand.setText(titleName);
        }
    }

    @Override
    public void updateArtist(String artistName) {
        ((TextView) findViewById(R.id.artist_name)).setText("by " + artistName);
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
    }

    /**
     * Volume keys request audio focus and change the music stream with the system volume UI;
     * returning true keeps them from reaching super. Other keys go to super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            mAudioManager = (AudioManager) AppContext.getContext().getSystemService(Context.AUDIO_SERVICE);
            mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            switch (keyCode) {
                case KeyEvent.KEYCODE_VOLUME_UP:
                    mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                    return true;
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                    mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
                    return true;
                default:
                    break;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Serves three kinds of views. children_unlock always returns true, so after the down event it
     * keeps receiving the matching up or cancel. The surface and cast background react to down
     * only. The landscape bars fall through both branches and return true, so touches on them are
     * consumed.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean returnSuccess = true;
        if (v.getId() == R.id.children_unlock) {
            // 长按解锁
            switch (event.getAction()) {
                // A press starts a 3-second hold: the countdown shows 3, CountDownRunnable lowers
                // it each second, and ToggleLockRunnable unlocks at 3000 ms. The pending fade is
                // cancelled so the button stays up during the hold.
                case MotionEvent.ACTION_DOWN:
                    if (mHandler.hasMessages(MSG_FADE_CHILDREN_LOCKER)) {
                        mHandler.removeMessages(MSG_FADE_CHILDREN_LOCKER);
                    }
                    currentCounter = UNLOCK_COUNTER;
                    mCountDownSwitcher.setVisibility(View.VISIBLE);
                    mCountDownSwitcher.setText("" + currentCounter);
                    childrenUnlockTv.setText(R.string.unlocking_tips);
                    Drawable dr = AppContext.getContext().getResources().getDrawable(R.drawable.control_btn_unlock);
                    dr.setColorFilter(getResources().getColor(R.color.watch_color), PorterDuff.Mode.SRC_ATOP);
                    dr.setBounds(0, 0, dr.getIntrinsicWidth(), dr.getIntrinsicHeight());
                    childrenUnlockTv.setCompoundDrawables(dr, null, null, null);
                    // 开始解锁计时和倒数
                    if (mHandler != null && runnable != null) {
                        if (runnable != null)
                            mHandler.postDelayed(runnable, LONG_CLICK_TIME);
                        if (countDownRunnable != null)
                            mHandler.postDelayed(countDownRunnable, UNLOCK_TICK_TIME);
                    }
                    break;
                // Releasing early cancels both runnables and restores the lock text and icon, so
                // the lock stays on.
                case MotionEvent.ACTION_UP:
                    mCountDownSwitcher.setVisibility(View.GONE);
                    childrenUnlockTv.setText(R.string.locking_tips);
                    dr = AppContext.getContext().getResources().getDrawable(R.drawable.control_btn_lock);
                    dr.setColorFilter(getResources().getColor(R.color.watch_color), PorterDuff.Mode.SRC_ATOP);
                    dr.setBounds(0, 0, dr.getIntrinsicWidth(), dr.getIntrinsicHeight());
                    childrenUnlockTv.setCompoundDrawables(dr, null, null, null);
                    // 清除计时
                    if (mHandler != null) {
                        if (runnable != null)
                            mHandler.removeCallbacks(runnable);
                        if (countDownRunnable != null)
                            mHandler.removeCallbacks(countDownRunnable);
                    }
                    break;
                // Cancel does the same as release and also rearms the fade, so the button hides
                // again.
                case MotionEvent.ACTION_CANCEL:
                    mCountDownSwitcher.setVisibility(View.GONE);
                    childrenUnlockTv.setText(R.string.locking_tips);

                    dr = AppContext.getContext().getResources().getDrawable(R.drawable.control_btn_lock);
                    dr.setColorFilter(getResources().getColor(R.color.watch_color), PorterDuff.Mode.SRC_ATOP);
                    dr.setBounds(0, 0, dr.getIntrinsicWidth(), dr.getIntrinsicHeight());
                    childrenUnlockTv.setCompoundDrawables(dr, null, null, null);
                    // 清除计时
                    if (mHandler != null) {
                        if (runnable != null)
                            mHandler.removeCallbacks(runnable);
                        if (countDownRunnable != null)
                            mHandler.removeCallbacks(countDownRunnable);
                    }
                    prepareChildrenLockerFadeOut();
                    break;
                default:
                    break;
            }
        } else if (v.getId() == R.id.video_surface
                || v.getId() == R.id.airplay_static_bg) {
            switch (event.getAction()) {
                // Landscape without the lock toggles the controller. Otherwise a tap toggles the
                // unlock button, and showing it arms its fade; without the lock,
                // showChildrenUnlock changes nothing.
                case MotionEvent.ACTION_DOWN:
                    if (!isChildrenLock && isOrientationLandScape()) {
                        if (mShowing) {
                            hideController();
                        } else {
                            showController();
                        }
                    } else {
                        if (childrenUnlockTv != null && childrenUnlockTv.getVisibility() == View.VISIBLE) {
                            showChildrenUnlock(false);
                        } else {
                            showChildrenUnlock(true);
                            prepareChildrenLockerFadeOut();
                        }
                    }
                    break;
                default:
                    returnSuccess = false;
                    break;
            }

        }
        return returnSuccess;
    }

    @Override
    public void onExitClick() {
        performExit();
    }

    /**
     * Sends an exit event for each ticket present; both can be sent.
     */
    public void sendExitReport() {
        if (mTaskTicket != null) {
            sendCourseTaskExitReport();
        }

        if (mcPcSubTaskTicket != null) {
            reportSubLessonExit();
        }
    }

    @Override
    public void cancel() {

    }

    @Override
    public void showChannel(Bundle bundle) {

    }

    /**
     * Time is the watched seconds from VideoWatchTimer; Step is always the string "Null".
     */
    public void sendCourseTaskExitReport() {
        if (mTaskTicket != null) {
            Map<String, Object> props = new HashMap<>();
            props.put("ID", mTaskTicket.getTaskId());
            props.put("Position", mTaskTicket.getTaskPostion());
            props.put("Type", mTaskTicket.getTaskType());
            props.put("Step", "Null");
            props.put("Time", VideoWatchTimer.getInstance().getDurationSeconds());
            AnalyticsTracker.getInstance().trackEvent("Sub Lesson Exit", props);
        }
    }

    public void reportSubLessonExit() {
        if (null != mcPcSubTaskTicket) {
            Map<String, Object> props = new HashMap<>();
            props.put("ID", mcPcSubTaskTicket.getResId());
            props.put("Position", mcPcSubTaskTicket.getPosition());
            props.put("Type", "MC-video");
            props.put("Time", VideoWatchTimer.getInstance().getDurationSeconds());
            AnalyticsTracker.getInstance().trackEvent("Sub Lesson Exit", props);
        }
    }
    /**
     * Treats a click within 1000 ms of the last accepted click as a repeat. Repeats don't move
     * lastClickTime, so a burst is measured from its first click; a clock going backwards gives a
     * negative gap, which counts as a new click.
     */
    public boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        if (timeD >= 0 && timeD <= UNLOCK_TICK_TIME) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    /**
     * Stores the clicked channel, index and level, then hides the list unless the click is a
     * repeat.
     */
    @Override
    public void onChnItemClicked(ChannelSelectInfo info) {
        if (null != info) {
            setElements(info.chnId, info.clickIndex, info.chnLevel);
            if (!isFastDoubleClick()) {
                hideChannelFragment(getSupportFragmentManager());
            }
        }
    }

    /**
     * Walks the list's own back stack and hides the first child page that is visible, leaving the
     * level at 1. Returns true when one was hidden, and false otherwise or when the list itself
     * isn't showing.
     */
    public boolean hideAllSecondaryFragment(VideoChannelListFragment videoChannelListFragment) {
        boolean needPop = true;

        if (videoChannelListFragment != null && videoChannelListFragment.isAdded() && !videoChannelListFragment.isHidden()) {
            FragmentManager cfm = videoChannelListFragment.getChildFragmentManager();
            int childCount = cfm.getBackStackEntryCount();

            for (int index = 0; index < childCount; index++) {
                FragmentManager.BackStackEntry childEntry = cfm.getBackStackEntryAt(index);

                if (childEntry != null) {
                    String childName = childEntry.getName();
                    Fragment childFragment = cfm.findFragmentByTag(childName);

                    if (childFragment != null && childFragment.isAdded() && !childFragment.isHidden()) {
                        cfm.beginTransaction().setCustomAnimations(R.anim.right_slide_in, R.anim.right_slide_out,
                                R.anim.right_slide_in, R.anim.right_slide_out).hide(childFragment).commitAllowingStateLoss();
                        setElements(null, 0, 1);
                        return needPop;
                    }
                }
            }

        }

        return false;
    }

    /**
     * Looks only at the top back stack entry, so the stack must not be empty. Hides it when it is
     * the visible channel list, resets channel, index and level, and returns whether it did.
     */
    public boolean hideChannelFragment(FragmentManager fm) {
        boolean needPop = false;

        int count = fm.getBackStackEntryCount();
        FragmentManager.BackStackEntry fEntry = fm.getBackStackEntryAt(count - 1);

        if (fEntry != null) {
            Fragment f = fm.findFragmentByTag(fEntry.getName());

            if (f instanceof VideoChannelListFragment && !f.isHidden()) {
                FragmentTransaction ft = fm.beginTransaction();
                ft.setCustomAnimations(R.anim.slide_in_from_top, R.anim.slide_out_to_top, R.anim.slide_in_from_top, R.anim.slide_out_to_top);
                ft.hide(f).commitAllowingStateLoss();

                setElements(null, 0, 0);

                needPop = true;
            }
        }

        return needPop;
    }

    /**
     * A null channel id means no selection, and gotoChannelSelect then sends no channel info.
     */
    private void setElements(String channelId, int index, int level) {
        mChannelId = channelId;
        mIndex = index;
        mLevel = level;
    }

    @Override
    public String getSearchKeyWord() {
        return searchKeyword;
    }

    @Override
    public int getSearchFirstPos() {
        return searchFirstPos;
    }

    public boolean isScreenLandScape() {
        return isOrientationLandScape();
    }

    @Override
    public ArrayList<? extends AbstractResData> getLstSearchResult() {
        return searchResult;
    }

    @Override
    public void showLoadingView() {
        if (null != mProgressDialogFragment && (!mProgressDialogFragment.isAdded() || !mProgressDialogFragment.isHidden())) {
            mProgressDialogFragment.showDialog(getSupportFragmentManager());
        }
    }

    @Override
    public void dismissLoadingView() {
        if (null != mProgressDialogFragment && mProgressDialogFragment.isAdded()) {
            mProgressDialogFragment.dismissAllowingStateLoss();
        }
    }

    /**
     * Favorite pop-up with a share option, titled with the chosen child's nickname and the video
     * title; an IllegalStateException from showing it is logged.
     */
    @Override
    public void showPop(SingleVideoData mCurrentPlayItem) {
        try {
            AudioVideoShareFragment fragment = AudioVideoShareFragment.findOrCreateFragment(getSupportFragmentManager());
            SingleVideoData.MetaPart meta = mCurrentPlayItem.meta;
            String shareTitle =  "我和" + UserInfoManager.getInstance().getChosenBabyNick() + "在「示例乐园」看了「" + mCurrentPlayItem.meta.ttl + "」短片!";
            String content = "赶快和宝贝一起来学吧";
            fragment.setEventName("Watch View");
            fragment.setData(meta.img, shareTitle, content, mCurrentPlayItem._id, 2, "", "",
                    false, 0, "0", null,
                    R.drawable.round_corner_light_pink_bg, getString(R.string.collect_success), getString(R.string.collect_video_notify_txt), 0.63f);
            fragment.setSource("watch");
            fragment.setTopIconRes(R.drawable.img_pop_favorvideo);
            fragment.setShareText(getResources().getString(R.string.video_pop_sharetext));
            fragment.show(getSupportFragmentManager());
        } catch (IllegalStateException ise) {
            CrashReporter.logException(ise);
        }

    }

    /**
     * The watch-time countdown runs only outside practice and while the limit is on.
     */
    @Override
    public void onStartTimer() {
        if (!isFromPractice && VideoTimeControl.getInstance().isTimeControlOn()) {
            mTimeRunnable.start();
        }
    }

    @Override
    public void onStopTimer() {
        if (!isFromPractice && VideoTimeControl.getInstance().isTimeControlOn()) {
            mTimeRunnable.stop();
        }
    }

    /**
     * Counts watched seconds for the limit in a preference, one per second while running. When the
     * count reaches the limit in minutes × 60 (20 minutes gives 1200), it resets playback through
     * playResetLink and stops. The report is sent only when the count equals the limit exactly, so
     * a count already past it doesn't send again.
     */
    public class TimeRunnable implements Runnable {
        private boolean mIsRunning;

        @Override
        public void run() {
            if (mIsRunning) {
                // Removing pending posts first means a second start merges into one chain instead
                // of counting two seconds per second.
                mTimeHandler.removeCallbacks(mTimeRunnable);
                if (mRemaingTimeLimit != null) {
                    mRemaingTimeLimit.setText("剩余时间" + PlayTimeLimit.getRemainingMinutes() + "分钟");
                }
                int videoCurTimeRecord = PrefsUtils.getInt("PREFS_KEY_VIDEO_CUR_TIME_RECORD", 0);
                videoCurTimeRecord++;
                // Written synchronously so the count survives an abrupt close.
                PrefsUtils.putIntSync("PREFS_KEY_VIDEO_CUR_TIME_RECORD", videoCurTimeRecord);
                VideoTimeControl.getInstance().saveLastTimestamp();
                if (videoCurTimeRecord >= (VideoTimeControl.getInstance().getCtrlTime() * 60)) {
                    // reset to initial status.
                    getPresenter().playResetLink();
                    // send video track.
                    if (videoCurTimeRecord == (VideoTimeControl.getInstance().getCtrlTime() * 60)) {
                        getPresenter().sendProgressTrackerReport();
                    }
                    stop();
                } else {
                    mTimeHandler.postDelayed(mTimeRunnable, 1000);
                }
            }
        }

        /**
         * The first tick comes one second after start.
         */
        public void start() {
            mIsRunning = true;
            mTimeHandler.postDelayed(mTimeRunnable, 1000);
        }

        public void stop() {
            mIsRunning = false;
            mTimeHandler.removeCallbacks(mTimeRunnable);
        }
    }

    @Override
    public void pausePlayOnChannelShow() {
    }

    /**
     * mHandler.post moves the update to the main thread; empty strings keep the current text.
     */
    @Override
    public void updateTitleAndArtist(final String ttl, final String art) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mHandler.removeCallbacks(this);
                if (!TextUtils.isEmpty(ttl)) updateTitle(ttl);
                if (!TextUtils.isEmpty(art)) updateArtist(art);
            }
        });
    }

    /**
     * Without a child profile the heart always shows not-favorite.
     */
    @Override
    public void updateFavImg(final String id) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (UserInfoManager.getInstance().hasBabies()) {
                    boolean isFav = FavoriteCache.getInstance().isFavorite(id);
                    updateFavIcon(isFav);
                } else {
                    updateFavIcon(false);
                }
            }
        });

    }

    @Override
    public Activity getContext() {
        return this;
    }

    public void hideOrShowMediaControllerPortait(boolean isShow) {
        if (mSeekBarPortaitControllerContainer != null) {
            mSeekBarPortaitControllerContainer.setVisibility(isShow ? View.VISIBLE : View.GONE);
        }

        if (mBottomMediaControllContainer != null) {
            mBottomMediaControllContainer.setVisibility(isShow ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onScreenOn() {
    }

    /**
     * Turning the screen off pauses a playing video; onScreenOn leaves it paused.
     */
    @Override
    public void onScreenOff() {
        if (getPresenter().isInPlaybackState()) {
            getPresenter().setPlayPause();
        }
    }

    public void onPlay() {
        getPresenter().onPlay();
    }

    /**
     * Closes the exit dialog, then resumes playback.
     */
    @Override
    public void onResumeClick() {
        if (mGameExitFragment != null) {
            mGameExitFragment.dismiss();
        }
        getPresenter().setPlayResume();
    }

    @Override
    public void onCancel() {
        getPresenter().setPlayResume();
    }

    /*********************** status controller handler ***********************/
    static class MessageHandler extends Handler {
        /**
         * Weak reference so queued messages don't keep a closed activity alive; onDestroy also
         * nulls it, and both null cases drop the message.
         */
        private WeakReference<VideoActivity> activityRef;

        public MessageHandler(VideoActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (activityRef == null) return;
            if (activityRef.get() == null) return;

            switch (msg.what) {
                case FADE_OUT:
                    activityRef.get().hide();
                    break;
                // A 0/0 pair is treated as no data and skipped.
                case SHOW_PROGRESS:
                    int curPosition = msg.arg1;
                    int duration = msg.arg2;
                    if (curPosition == 0 && duration == 0) {
                        break;
                    }
                    activityRef.get().setProgress(curPosition, duration);
                    break;
                // Shows the error dialog, then closes it 400 ms later through ALERT_FADE.
                case SHOW_ALERT:
                    activityRef.get().showErrorDialog();
                    if (activityRef.get().mHandler != null) {
                        activityRef.get().mHandler.sendEmptyMessageDelayed(ALERT_FADE, 400);
                    }
                    break;
                case ALERT_FADE:
                    if (activityRef.get().mErrorDialog != null && activityRef.get().mErrorDialog.isShowing()) {
                        activityRef.get().mErrorDialog.dismiss();
                    }
                    break;
                case MSG_HIDE_PB:
                    // 有可能在destroy之后, 还玩着callback
                    if (null == activityRef.get().progressBar) {
                        return;
                    }
                    activityRef.get().progressBar.setVisibility(View.GONE);
                    break;
                case MSG_SHOW_PB:
                    // 有可能在destroy之后, 还玩着callback
                    if (null == activityRef.get().progressBar) {
                        return;
                    }
                    activityRef.get().progressBar.setVisibility(View.VISIBLE);
                    break;
                case MSG_FADE_CHILDREN_LOCKER:
                    activityRef.get().showChildrenUnlock(false);
                    break;
                case MSG_SHOW_VIDEO_CHANNEL:
                    if (activityRef.get() != null && activityRef.get().getPresenter() != null) {
                        activityRef.get().getPresenter().doChannelSelect();
                    }
                    break;
                // Pauses only while the channel list is showing.
                case MSG_PAUSE_VIDEO_PLAY:
                    if (activityRef.get() != null && activityRef.get().getPresenter() != null) {
                        boolean isVideoChannelShowing = activityRef.get().isVideoChannelListFragmentShowing();
                        if (isVideoChannelShowing) {
                            activityRef.get().getPresenter().setPlayPause();
                        }
                    }
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    }

    /****************************** runnables ********************************/
    static class ToggleLockRunnable implements Runnable {
        /**
         * Unlock step of the 3-second hold: flips the lock and hides the countdown.
         */
        private WeakReference<VideoActivity> activityRef;

        public ToggleLockRunnable(VideoActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void run() {
            // 长按解锁, 真正unlock逻辑
            if (activityRef.get() != null) {
                activityRef.get().toggleChildrenLock();
                activityRef.get().mCountDownSwitcher.setVisibility(View.GONE);
            }
        }
    }

    /**
     * One countdown tick: lowers the counter, hides the switcher at 0, and while the counter is at
     * least 1 shows the digit and posts itself again. Starting from 3, it shows 2 at 1 s and 1 at
     * 2 s, then hides at 3 s.
     */
    static class CountDownRunnable implements Runnable {
        private WeakReference<VideoActivity> activityRef;

        public CountDownRunnable(VideoActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void run() {
            if (activityRef.get() != null) {
                activityRef.get().currentCounter--;
                activityRef.get().mCountDownSwitcher.setVisibility(activityRef.get().currentCounter == 0 ? View.GONE : View.VISIBLE);
                if (activityRef.get().currentCounter >= 1) {
                    // set text
                    activityRef.get().mCountDownSwitcher.setText("" + activityRef.get().currentCounter);
                    activityRef.get().mHandler.postDelayed(activityRef.get().countDownRunnable, UNLOCK_TICK_TIME);
                }
            }
        }
    }


    /**
     * Runs the exit work off the main thread: progress tracking, the course or phonics exit event,
     * then player release. Does nothing if the activity or presenter is already gone.
     */
    private static class ExitReportTask extends AsyncTask<Object, Object, Object> {

        private WeakReference<VideoActivity> activityRef;

        public ExitReportTask(VideoActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // 上报进度统计
            if (activityRef != null && activityRef.get() != null && activityRef.get().getPresenter() != null) {
                activityRef.get().getPresenter().sendProgressTrackerReport();
                activityRef.get().sendExitReport();
                // clear resources
                activityRef.get().getPresenter().destroyMediaPlayer();
            }

            return null;
        }
    }
}
