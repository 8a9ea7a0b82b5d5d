/*
 * Runs the audio player screen. It reads launch extras from the host activity's Intent and passes
 * playback, channel, favourite and download requests to an AudioPresenter, which reports back
 * through the AudioView callbacks to update covers, titles, progress, lyrics and icons. Track
 * changes slide two sets of cover, title and artist views sideways, in the direction held in
 * mForward, while the on-screen cover spins during playback. A MessageHandler holding only a weak
 * reference moves progress, loading-bar and time-limit updates onto the main thread.
 * Network-watcher callbacks and RxBus events reload channels, raise offline or mobile-data dialogs
 * and refresh favourites. onCreateView must run before the other methods, because it creates the
 * presenter, the handler and the views they use.
 */
package com.alvetro.niuwa.module.audio.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.SeekBar;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.alvetro.niuwa.AppContext;
import com.alvetro.niuwa.MyApplication;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.base.BaseFragment;
import com.alvetro.niuwa.common.dialog.AudioVideoNetworkDialog;
import com.alvetro.niuwa.common.dialog.BaseNoticeDialog;
import com.alvetro.niuwa.common.dialog.DownloadNetworkDialog;
import com.alvetro.niuwa.common.dialog.OfflineNoticeDialog;
import com.alvetro.niuwa.common.dialog.WheelDialogFragment;
import com.alvetro.niuwa.common.util.CrashReporter;
import com.alvetro.niuwa.common.util.NetworkUtil;
import com.alvetro.niuwa.common.util.PrefsUtils;
import com.alvetro.niuwa.common.util.StringUtils;
import com.alvetro.niuwa.common.util.SystemUtils;
import com.alvetro.niuwa.common.widget.lyric.LrcRow;
import com.alvetro.niuwa.common.widget.lyric.LrcView;
import com.alvetro.niuwa.logic.analytics.AnalyticsTracker;
import com.alvetro.niuwa.logic.bus.RxBus;
import com.alvetro.niuwa.logic.bus.event.SourceEvent;
import com.alvetro.niuwa.logic.bus.event.UnitEvent;
import com.alvetro.niuwa.logic.cache.DownloadCache;
import com.alvetro.niuwa.logic.cache.KeyValueCache;
import com.alvetro.niuwa.logic.display.ImageOptionsProvider;
import com.alvetro.niuwa.logic.limit.ListenTimeControl;
import com.alvetro.niuwa.logic.login.UserInfoManager;
import com.alvetro.niuwa.logic.network.json.AbstractResData;
import com.alvetro.niuwa.logic.network.json.AudioChannelTemplate;
import com.alvetro.niuwa.logic.network.json.SingleAudioData;
import com.alvetro.niuwa.logic.network.json.UnitDataTemplate;
import com.alvetro.niuwa.logic.playback.AudioPlayManager;
import com.alvetro.niuwa.logic.playtime.AudioListenTimer;
import com.alvetro.niuwa.module.audio.activity.AudioActivity;
import com.alvetro.niuwa.module.audio.presenter.AudioPresenter;
import com.alvetro.niuwa.module.audio.presenter.AudioView;
import com.alvetro.niuwa.module.course.main.fragment.AudioVideoShareFragment;
import com.alvetro.niuwa.module.course.model.SubCourseTicket;
import com.alvetro.niuwa.module.interfaces.IChannelActionListener;
import com.alvetro.niuwa.module.onboading.OnBoardingIntentHelper;
import com.alvetro.niuwa.module.search.SearchActivity;
import com.alvetro.niuwa.module.search.model.SearchModel;
import com.alvetro.niuwa.module.settings.login.SignInActivity;
import com.alvetro.niuwa.module.share.ShareDialogFragment;
import com.alvetro.niuwa.module.story.helpers.CompatibilityHelper;
import com.alvetro.niuwa.module.story.helpers.LayoutHelper;
import com.alvetro.niuwa.module.unit.fragment.CourseFinishAnimDlg;
import com.alvetro.niuwa.services.SystemMsgService;
import com.alvetro.niuwa.watchers.NetworkStateWatcher;
import com.kyleduo.switchbutton.SwitchButton;
import com.makeramen.roundedimageview.RoundedImageView;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 播放普通音频的Fragment
 */
public class AudioFragment extends BaseFragment implements SeekBar.OnSeekBarChangeListener,
        AudioView, NetworkStateWatcher.NetworkStateListener {
    public static final String TAG = AudioFragment.class.getSimpleName();
    /**
     * Key used by findOrCreateFragment to look up an instance already registered with the
     * FragmentManager.
     */
    public static final String FRAGMENT_TAG = AudioFragment.class.getCanonicalName();

    private static final int FETCH_CHANNEL = 4096;
    /**
     * MessageHandler "what" code for a progress message that carries the position in arg1 and the
     * duration in arg2; onProgressUpdate builds it.
     */
    private static final int REFRESH_PROGRESS = 4096;
    private static final int DISMISS_DIALOG = 4097;
    /**
     * Request code passed to startActivityForResult in onSearchAction and matched in
     * onActivityResult. It is an activity request code, so it never reaches MessageHandler even
     * though it has the same number as DISMISS_DIALOG.
     */
    public static final int SEARCH_AUDIO = 4097;
    private static final int SHOW_PROGRESS_DIALOG = 4098;
    private static final int DISMISS_PROGRESS_DIALOG = 4099;
    private static final int AUDIO_LIMIT_TIME_REACHED = 4100;
    private static final int SHOW_AUDIO_CHANNEL = 4101;
    private static final int PAUSE_AUDIO_PLAY = 4102;
    public static final int DELAY_MILLIS = 500;

    /**
     * 30 * 1000 = 30000 ms for one full 360 degree turn, so the cover turns at 12 degrees per
     * second under the LinearInterpolator.
     */
    private static final int ROTATION_ANIMATION_DURATION = 30 * 1000; //封面恒定旋转一圈的时间
    /**
     * Length of each horizontal slide, shared by the cover and text animators so that all six
     * views move in step.
     */
    private static final int X_ANIMATION_DURATION = 500; //页面滑动所需要的时间

    /**
     * ARGB colour read with Color.parseColor. It paints the lyric masks on first layout and tints
     * the tool icons whenever currentColor is still 0.
     */
    private static final String DEFAULT_BG_COLOR = "#FFFB992D";

    /**
     * The unlock countdown shows 3, 2, 1 at UNLOCK_TICK_TIME intervals, so it reaches 0 at 3 ×
     * 1000 = 3000 ms, the same moment LONG_CLICK_TIME fires the lock toggle.
     */
    private static final int UNLOCK_COUNTER = 3; //解锁所需计数器
    private static final int UNLOCK_TICK_TIME = 1000; //心跳，更新解锁计数器数据
    private static final int LONG_CLICK_TIME = 3000; //长按解锁所需时间
    /**
     * Slide animation for the last track change. changeCoverImageAnimation does not start a new
     * slide while this set is still running.
     */
    private AnimatorSet mCoverAnimSet;
    /**
     * Host activity stored in onAttach. Dialogs, the search transition and the back button use it.
     */
    private Activity mActivity;
    private View mContainer;
    /**
     * Each cover container holds an outer image and a centre image. One container sits on screen
     * at x = 0 while the other is parked at plus or minus screenWidth, ready to slide in.
     */
    private RoundedImageView mCdCover;
    private RoundedImageView mCdCoverCenter;
    private RoundedImageView mCdCoverNext;
    private RoundedImageView mCdCoverNextCenter;
    private View mCdCoverContainer;
    private View mCdCoverNextContainer;
    private View mTitleContainer;
    private View mAudioCoverContainer;
    private TextView mTitle;
    private TextView mTitleNext;
    private TextView mArtist;
    private TextView mArtistNext;
    /**
     * Host activity cast in onAttach. gotoChannelSelect hands it the channel bundle.
     */
    private IChannelActionListener mListener;

    /**
     * Replaced by a second, smaller pulse in doLoveScaleAnimation's end callback, so it holds
     * whichever pulse ran last.
     */
    private Animation mScaleAnimation;
    //底部工具栏
    private SeekBar mSeekBar;
    private ImageButton mPlayButton;
    private ImageButton mNextButton;
    private ImageButton mPrevButton;
    private ImageView mLoveThisSong;

    /**
     * Lives in the more-tools dialog and is null until showMoreToolsDlg first runs, which is why
     * updateMoreToolsBtn checks it.
     */
    private ImageView loopBtn;
    private ImageView moreToolsBtn;

    private TextView mNavMenu;
    private TextView mChannelName;
    /**
     * True from onStartTrackingTouch until onStopTrackingTouch. setProgress ignores player updates
     * in that window so the thumb stays where the user holds it.
     */
    boolean mDragging;
    private TextView mCurrentTimeTv;
    private TextView mTotalTimeTv;

    private View progressContainer;

    /**
     * Loading indicator. MessageHandler shows it for SHOW_PROGRESS_DIALOG and hides it for
     * DISMISS_PROGRESS_DIALOG.
     */
    private View progressBar;
    //顶部工具栏
    private ImageButton mBtnChannel;
    //私有属性
    private String mChannel;
    private String mChannelTitle;
    /**
     * A non-empty value means a single resource is playing. changeVisibilityViaRid then hides prev
     * and next and shows a fixed label in place of the channel title, and the more-tools dialog
     * hides the loop option.
     */
    String mRid = null;
    /**
     * Copy of the last channel list that the presenter delivered, taken in updateAudioChannelData
     * so later changes to the caller's list do not affect it.
     */
    private ArrayList<AudioChannelTemplate.DataPart> mAudioChannelData;
    //动画相关
    private ObjectAnimator coverRotateAnimation;
    /**
     * Rotation animator for the second cover image. startCoverAnimation replaces it and
     * stopCoverRotation cancels it.
     */
    private ObjectAnimator coverNextRotateAnimation;
    private Dialog dialog;
    //用于区别当前播放方向
    private AtomicBoolean mForward = new AtomicBoolean(true);
    /**
     * Created in onCreateView. Every delayed UI step, including the unlock timers and the
     * time-limit refresh, is posted through it.
     */
    private MessageHandler mHandler;
    /**
     * The three notice dialogs are fetched from their factories once and reused. Before showing
     * one again, the code checks isAdded and dismisses it.
     */
    private BaseNoticeDialog mNetworkChangefragment;
    private BaseNoticeDialog mLaunchOfflineModeFragment;
    private BaseNoticeDialog mDownloadNetworkNotifyDlg;
    /**
     * bottomContainer and topContainer are hidden by toggleChildrenLock while the child lock is
     * on.
     */
    private View bottomContainer;
    private View topContainer;
    private FrameLayout mLrcMaskTop;
    private FrameLayout mLrcMaskBottom;
    private LrcView mLrcView;
    /**
     * Created at the start of onCreateView. Most methods call it without a null check, so they
     * need onCreateView to have run first.
     */
    private AudioPresenter mPresenter;

    /**
     * Returns the fragment already registered under FRAGMENT_TAG, or a new detached instance. The
     * caller has to add a new instance with that tag for the next lookup to find it.
     */
    public static AudioFragment findOrCreateFragment(FragmentManager fm) {
        AudioFragment fragment = (AudioFragment) fm.findFragmentByTag(FRAGMENT_TAG);
        if (fragment == null) {
            fragment = new AudioFragment();
        }
        return fragment;
    }

    /**
     * Called when the nav menu is clicked, just before the channel list is opened.
     */
    public void reportStationListViewAmplitude() {
        AnalyticsTracker.getInstance().trackEvent("Station List View");
    }

    /**
     * Builds share text from the chosen baby's nickname and the song title and shows the
     * share-and-collect pop-up under the "listen" source. An IllegalStateException thrown while
     * building or showing it is logged to CrashReporter, not propagated.
     */
    private void showPop(final SingleAudioData mCurrentPlayItem) {
        try {
            AudioVideoShareFragment fragment = AudioVideoShareFragment.findOrCreateFragment(getFragmentManager());
            SingleAudioData.AudioMetaPart meta = mCurrentPlayItem.meta;
            String shareTitle = "我和" + UserInfoManager.getInstance().getChosenBabyNick() + "在「童音乐园」听了「" + mCurrentPlayItem.meta.ttl + "」歌曲!";
            String mouthSection = "赶快和宝贝一起来学吧";
            fragment.setEventName("Listen View");
            fragment.setData(meta.img,
                    shareTitle, mouthSection, mCurrentPlayItem._id, 1, "", "", false,
                    0, "0", null, R.drawable.round_corner_drak_pink_bg,
                    getString(R.string.collect_success), getResources().getString(R.string.audio_pop_sharetext), 0.73f);
            fragment.setSource("listen");
            fragment.setTopIconRes(R.drawable.img_pop_favormusic);
            fragment.setShareText(getResources().getString(R.string.audio_pop_sharetext));
            fragment.show(getFragmentManager());
        } catch (IllegalStateException ise) {
            CrashReporter.logException(ise);
        }
    }

    public AudioPresenter getPresenter() {
        return mPresenter;
    }

    @Override
    public void onWifiConnection() {
        requestChannel();
        if (!mLastHasNetWork) {
            isNoneWifiState = false;
            mLastHasNetWork = true;
            if (!getPresenter().isCurPLayModeOffline()) {
                getPresenter().doChannelSelectAction(null, 0, false, true);
            }
        }
    }

    /**
     * Mobile-data path. Unlike onWifiConnection it reselects the channel on every call and passes
     * no fourth flag to doChannelSelectAction.
     */
    private void requestChannelWhileGainNetworkConnection() {
        requestChannel();
        getPresenter().doChannelSelectAction(null, 0, false);
    }

    /**
     * Asks the presenter for the channel list and the favourites. The results come back through
     * updateAudioChannelData and updateFavIcon.
     */
    private void requestChannel() {
        getPresenter().requestAudioChannel();
        getPresenter().requestAudioFav();
    }

    /**
     * Set to true on a mobile connection and cleared by onWifiConnection when a wifi connection
     * follows a period with no network.
     */
    private boolean isNoneWifiState = false;

    @Override
    public void onNoneWifiConnection() {
        isNoneWifiState = true;
        mLastHasNetWork = true;
        requestChannelWhileGainNetworkConnection();
    }

    @Override
    public void onConnectionLost() {
        mLastHasNetWork = false;
        SystemMsgService.showResource(R.string.no_wifi_connection);
    }

    /**
     * Toggles the child lock. The unlock label's touch listener posts it LONG_CLICK_TIME after
     * ACTION_DOWN and removes it on ACTION_UP or ACTION_CANCEL, so it runs only after a 3 second
     * hold.
     */
    Runnable run = new Runnable() {
        @Override
        public void run() {
            toggleChildrenLock();
        }
    };

    /**
     * Downloads at once when the global flag already allows it or the network is not mobile. On
     * mobile with the flag off it shows a dialog: confirm sets the flag, so later downloads in
     * this process skip the dialog, and starts the download; cancel keeps the flag off. Does
     * nothing while the fragment is detached.
     */
    private void checkNetworkWhileClickDownload() {
        if (isAdded()) {
            if (!MyApplication.AudioResNoneWifiDownloadEnable) {
                if (NetworkUtil.getNetworkType(getActivity()) == NetworkUtil.TYPE_MOBILE) {
                    mDownloadNetworkNotifyDlg = DownloadNetworkDialog.getInstance(getFragmentManager());
                    mDownloadNetworkNotifyDlg.showDialog(getFragmentManager());
                    mDownloadNetworkNotifyDlg.setButtonClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            switch (v.getId()) {
                                case R.id.cancel:
                                    MyApplication.AudioResNoneWifiDownloadEnable = false;
                                    if (mDownloadNetworkNotifyDlg != null && mDownloadNetworkNotifyDlg.isAdded()) {
                                        mDownloadNetworkNotifyDlg.dismissAllowingStateLoss();
                                    }
                                    break;
                                case R.id.confirm:
                                    MyApplication.AudioResNoneWifiDownloadEnable = true;
                                    mPresenter.clickDownloadThisSong();

                                    if (mDownloadNetworkNotifyDlg != null && mDownloadNetworkNotifyDlg.isAdded()) {
                                        mDownloadNetworkNotifyDlg.dismissAllowingStateLoss();
                                    }
                                    break;
                            }
                        }
                    });
                } else {
                    mPresenter.clickDownloadThisSong();
                }
            } else {
                mPresenter.clickDownloadThisSong();
            }
        }
    }


    /**
     * Ticket read from the PARAM_COURSE_TICKET extra. When it is present, its resource id replaces
     * mRid and the exit and progress reports use its ids.
     */
    private SubCourseTicket mTaskTicket;

    /**
     * Does nothing without a ticket. Otherwise it reports the task id, position and type, a fixed
     * "Null" step and AudioListenTimer's elapsed seconds.
     */
    public void sendCourseTaskExitReport() {
        if (mTaskTicket != null) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("ID", mTaskTicket.getTaskId());
            map.put("Position", mTaskTicket.getTaskPostion());
            map.put("Type", mTaskTicket.getTaskType());
            map.put("Step", "Null");
            map.put("Time", AudioListenTimer.getInstance().getDurationSeconds()); //停留时间
            AnalyticsTracker.getInstance().trackEvent("Sub Lesson Exit", map);
        }
    }

    private boolean isChildrenLock = false;

    public boolean isChildrenLock() {
        return isChildrenLock;
    }

    /**
     * Lyric mode set by updateMoreLyricBtn. Mode 0 hides lyrics and their toggle, mode 1 keeps the
     * lyric view visible, and mode 2 shows it only while expanded.
     */
    private int currentLrcMode;

    /**
     * Switches between compact and expanded lyrics. For example, in mode 2 with true, the lyrics
     * become visible, the title and cover are removed, and the view is anchored below the top bar
     * at MATCH_PARENT height. With false, it sits below the cover container at the fixed
     * audio_lyric_height. Callers check isAdded first because getActivity() is used for the
     * dimension.
     */
    private void toggleLyricFullScreen(boolean isLyricsShowMore) {
        switch (currentLrcMode) {
            case 0:
                mLrcView.setVisibility(View.GONE);
                break;
            case 1:
                mLrcView.setVisibility(View.VISIBLE);
                break;
            case 2:
                mLrcView.setVisibility(isLyricsShowMore ? View.VISIBLE : View.GONE);
                break;
        }
        mTitleContainer.setVisibility(isLyricsShowMore ? View.GONE : View.VISIBLE);
        mAudioCoverContainer.setVisibility(isLyricsShowMore ? View.GONE : View.VISIBLE);
        LayoutParams rlp = (LayoutParams) mLrcView.getLayoutParams();
        if (rlp == null) {
            rlp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        }
        // addRule with BELOW replaces the previous BELOW anchor on the reused LayoutParams, so
        // switching modes moves the view without building new params.
        if (isLyricsShowMore) {
            rlp.addRule(RelativeLayout.BELOW, R.id.top_bar);
            rlp.height = LayoutParams.MATCH_PARENT;
        } else {
            rlp.addRule(RelativeLayout.BELOW, R.id.audio_cover_container);
            rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            rlp.height = getActivity().getResources().getDimensionPixelOffset(R.dimen.audio_lyric_height);
        }
        mLrcView.setLayoutParams(rlp);
        // Makes LrcView recompute its rows for the new height.
        mLrcView.refreshLayout();
    }

    /**
     * When checkNetworkAndChannelLogic fails, nothing goes to the presenter: a toast is shown and
     * the controls are re-enabled. Otherwise mForward is set to true first, so the coming slide
     * moves the views toward -screenWidth.
     */
    private void onPlayNext() {
        if (!checkNetworkAndChannelLogic()) {
            SystemMsgService.show("网络不可用");
            enableButtons(true);
        } else {
            mLrcView.reset();
            mForward.set(true);
            mPresenter.playNext();
        }
    }

    /**
     * Same check as onPlayNext. mForward false makes the slide animators move the views toward
     * +screenWidth.
     */
    private void onPlayPrev() {
        if (!checkNetworkAndChannelLogic()) {
            SystemMsgService.show("网络不可用");
            enableButtons(true);
        } else {
            mForward.set(false);
            mPresenter.playPrev();
        }
    }

    /**
     * Confirmation dialog 9/10 of the screen wide, for example 972 px on a 1080 px screen. Confirm
     * removes the favourite through the presenter and shows the unbookmarked icon at once, without
     * waiting for a result. Exceptions from show() are swallowed.
     */
    public void showUnFavDialog(final String id) {
        final Dialog dialog = new Dialog(mActivity, R.style.FullScreenDialog);
        dialog.getWindow().getAttributes();
        dialog.setContentView(R.layout.un_fav_dialog);
        TextView text = (TextView) dialog.findViewById(R.id.alert_text);
        text.setText("是否取消红心该歌曲?");
        int width = SystemUtils.getScreenWidth() * 9 / 10;
        int height = LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setLayout(width, height);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                mPresenter.confirmUnFavThisSong(id);
                mLoveThisSong.setImageResource(R.drawable.control_btn_unbookmark);

            }
        });
        try {
            dialog.show();
        } catch (Exception e) {
        }
    }

    // 检查网络连接以及channel是否表达一个offline状态
    private boolean checkNetworkAndChannelLogic() {
        // Channel "-1" (case-insensitive) is the offline channel that launchOfflineMode selects,
        // and it passes without a network. Any other channel, and a null or empty one, passes only
        // when NetworkUtil reports a network.
        return TextUtils.isEmpty(mChannel) ? NetworkUtil.isNetworkAvailable() : mChannel.equalsIgnoreCase("-1") ? true : NetworkUtil.isNetworkAvailable();
    }

    /**
     * Search state is kept between visits to the search screen and sent back to SearchActivity
     * inside a SearchModel, so the keyword, first visible position and results can be restored.
     */
    int searchFirstPos;
    String searchKeyword;
    ArrayList<SingleAudioData> searchResult = new ArrayList<SingleAudioData>();

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case SEARCH_AUDIO:
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        searchKeyword = data.getStringExtra("KEY_KEY_WORD");
                        searchFirstPos = data.getIntExtra("KEY_FIRST_POSITION", 0);
                        searchResult = data.getParcelableArrayListExtra("KEY_SEARCH_DATA");
                        String _id = data.getStringExtra("KEY_SEARCH_RESULT");

                        // Setting mRid before changeVisibilityViaRid at the end of the method
                        // hides prev and next for the single searched song.
                        mRid = _id;
                        mPresenter.setChannelId("0");
                        mPresenter.doChannelSelectAction(_id, 0, true);
                        //播放歌曲的方向改变
                        mForward.set(true);
                        mLrcView.reset();
                        if (isAdded()) {
                            toggleLyricFullScreen(false);
                        }
                        // Casts the host to AudioActivity and calls its onBackPressed(boolean)
                        // overload.
                        if (isAdded()) {
                            ((AudioActivity) getActivity()).onBackPressed(true);
                        }
                    } else {
                        return;
                    }
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    if (data != null) {
                        searchKeyword = data.getStringExtra("KEY_KEY_WORD");
                        searchFirstPos = data.getIntExtra("KEY_FIRST_POSITION", 0);
                        searchResult = data.getParcelableArrayListExtra("KEY_SEARCH_DATA");
                    } else {
                        return;
                    }
                }
                break;
            default: {
                super.onActivityResult(requestCode, resultCode, data);
            }
            break;
        }

        // Runs after every case that did not return early, so the channel label, the prev/next
        // buttons and both icons match the current mRid.
        changeVisibilityViaRid();
        mPresenter.updateFavIcon();
        mPresenter.updateDownloadIcon();
    }

    /**
     * Switches to channel mode: mRid is cleared, so prev and next reappear. The ids are handed to
     * the presenter before doChannelSelectAction, so the selection uses the new channel.
     * updatePlayButton(false) shows the pause icon before loading starts.
     */
    public void changeChannel(String channel_id, String rid, String channel_title, int cur_audio_pos, boolean isSingleton) {
        updatePlayButton(false);
        mChannel = channel_id;
        mChannelTitle = channel_title;
        mRid = null;
        mPresenter.setRid(mRid);
        mPresenter.setChannelId(mChannel);
        mPresenter.doChannelSelectAction(rid, cur_audio_pos, isSingleton);
        //播放歌曲的方向改变
        mForward.set(true);
        mLrcView.reset();
        if (isAdded()) {
            toggleLyricFullScreen(false);
        }
        changeVisibilityViaRid();
        mPresenter.updateFavIcon();
        mPresenter.updateDownloadIcon();
    }

    @Override
    public void gotoChannelSelect(String bg_color) {
        if (getActivity() != null) {
            Bundle bundle = new Bundle();
            bundle.putString("channel", mChannel);
            bundle.putString("title", mChannelName.getText().toString());
            bundle.putString("bg_color", bg_color);
            if (mListener != null) {
                mListener.showChannel(bundle);
            }
        }
    }

    @Override
    public void onSearchAction(String bg_color) {
        if (isAdded()) {
            Intent intent = SearchActivity.makeAudioSearchIntent(getActivity(),
                    new SearchModel(searchKeyword, searchFirstPos, searchResult));
            startActivityForResult(intent, SEARCH_AUDIO);
            // 转场动效
            mActivity.overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
        }
    }

    @Override
    public void updateTitle(String rid) {
    }

    /**
     * While the child lock is on, playback keeps running and no progress or exit report is sent.
     * The listening time control is switched off either way.
     */
    public void onBackPressed() {
        if (!isChildrenLock && isAdded()) {
            mPresenter.sendProgressTrackerReport();
            mPresenter.stopPlay();
            mPresenter.sendPlayerExit();
        }
        ListenTimeControl.getInstance().setTimeControlOn(false);
    }

    /**
     * Sends the course-task exit report only in practise mode and only while the fragment is
     * attached.
     */
    public void reportSubLessonExit() {
        if (isFromPractise && isAdded()) {
            sendCourseTaskExitReport(); //统计子课程结束的信息
        }
    }

    /**
     * Sets both cover images back to 0 degrees before a track-change slide, so the new cover
     * starts upright.
     */
    private void resetCoverImageRotation() {
        if (mCdCover != null) {
            mCdCover.setRotation(0f);
        }
        if (mCdCoverNext != null) {
            mCdCoverNext.setRotation(0f);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
        mListener = (IChannelActionListener) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CrashReporter.logMessage(Log.WARN, TAG, "[onCreate]");
    }

    /**
     * Wall-clock times from onResume and onPause. Their difference is the visit length sent to
     * MobclickAgent.
     */
    private long m_start_time = -1;
    private long m_end_time = -1;

    @Override
    public void onResume() {
        super.onResume();
        ImageLoader.getInstance().resume();
        mPresenter.acquirePowerLock();
        m_start_time = System.currentTimeMillis();
        if (mChannelName != null) {
            mChannelName.setEnabled(true);
        }

        mChannelName.setText(TextUtils.isEmpty(mRid) ? mChannelTitle : "电台");
        mPresenter.updateFavIcon();
        mPresenter.updateDownloadIcon();
    }

    @Override
    public void onPause() {
        super.onPause();
        mPresenter.releasePowerLock();
        m_end_time = System.currentTimeMillis();
        long Listen_time_duration = m_end_time - m_start_time;
        MobclickAgent.onEventValue(mActivity, "Listen View", null, (int) Listen_time_duration);
    }

    private TextSwitcher mCountDownSwitcher;

    /**
     * The factory makes centred white TextViews for the countdown digits. It returns null when the
     * fragment is detached, and the fade animations are set only while attached.
     */
    private void initTextSwitcher(View view) {
        mCountDownSwitcher = (TextSwitcher) view.findViewById(R.id.unlock_count_down);
        mCountDownSwitcher.setVisibility(View.GONE);
        mCountDownSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                TextView myText = null;
                if (isAdded()) {
                    myText = new TextView(getActivity());
                    myText.setGravity(Gravity.CENTER);
                    myText.setTextColor(Color.WHITE);
                    myText.setTextSize(getActivity().getResources().getDimension(R.dimen.content_x_large_size));
                }
                return myText;
            }
        });
        if (isAdded()) {
            Animation in = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in);
            Animation out = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out);
            mCountDownSwitcher.setInAnimation(in);
            mCountDownSwitcher.setOutAnimation(out);
        }
    }


    /**
     * Sets up the mobile-data dialog and the offline dialog and their buttons. Mobile-data cancel
     * clears the global play flag and leaves the screen; confirm sets the flag and lets the
     * presenter continue. Offline cancel sets a flag that stops showChangeToOfflineDialog for the
     * rest of the process; confirm switches to offline mode.
     */
    private void initDialogs() {
        mNetworkChangefragment = AudioVideoNetworkDialog.getInstance(getFragmentManager());
        mNetworkChangefragment.setButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    switch (v.getId()) {
                        case R.id.cancel:
                            MyApplication.AudioPlayNoneWifiEnable = false;
                            if (mNetworkChangefragment != null && mNetworkChangefragment.isAdded()) {
                                mNetworkChangefragment.dismissAllowingStateLoss();
                            }
                            if (isAdded()) {
                                getActivity().onBackPressed();
                            }
                            break;
                        case R.id.confirm:
                            MyApplication.AudioPlayNoneWifiEnable = true;
                            if (mNetworkChangefragment != null && mNetworkChangefragment.isAdded()) {
                                mNetworkChangefragment.dismissAllowingStateLoss();
                            }
                            try {
                                mPresenter.perform3GContinue();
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

        mLaunchOfflineModeFragment = OfflineNoticeDialog.getInstance(getFragmentManager());
        mLaunchOfflineModeFragment.setButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.cancel:
                        MyApplication.AudioPlayChangeToOfflineCancelled = true;
                        if (mLaunchOfflineModeFragment != null && mLaunchOfflineModeFragment.isAdded()) {
                            mLaunchOfflineModeFragment.dismissAllowingStateLoss();
                        }
                        // 判断是否显示3G flag
                        int networkState = NetworkUtil.getNetworkType(getActivity());
                        // After offline mode is declined, the mobile-data dialog follows only when
                        // getNetworkType returns 2, mobile play has not been allowed yet, and the
                        // NONE_WIFI_NOTIFY_ENABLE preference (default true) is set.
                        boolean enabled = PrefsUtils.getBoolean("NONE_WIFI_NOTIFY_ENABLE", true);
                        if (networkState == 2 && !MyApplication.AudioPlayNoneWifiEnable && enabled) {
                            show3GNetStateDialog();
                        }
                        break;
                    case R.id.confirm:
                        MyApplication.AudioPlayChangeToOfflineCancelled = false;
                        //进行切换到离线文件夹才播放
                        if (mLaunchOfflineModeFragment != null && mLaunchOfflineModeFragment.isAdded()) {
                            mLaunchOfflineModeFragment.dismissAllowingStateLoss();
                        }
                        mPresenter.launchOfflineMode();
                        break;
                }
            }
        });
    }

    /**
     * Sends SourceEvent types 4097 and 4103 from RxBus to onLoginSucceed and onChildGained and
     * ignores the others. The subscription is added to BaseFragment's subscriptions. Errors are
     * ignored.
     */
    private void addEventObserver() {
        getSubscriptions().add(
                RxBus.getInstance().toObservable(SourceEvent.class)
                        .subscribe(new rx.functions.Action1<SourceEvent>() {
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
                        }, new rx.functions.Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {

                            }
                        }));
    }

    /**
     * Initialised in onCreateView from NetworkUtil. onWifiConnection compares against it to notice
     * a reconnection.
     */
    private boolean mLastHasNetWork;
    private NetworkStateWatcher mNetworkStateWatcher;

    // 网络状态的监听
    protected void registerWatcher() {
        mNetworkStateWatcher = new NetworkStateWatcher(getActivity());
        mNetworkStateWatcher.setListener(this);
        mNetworkStateWatcher.register();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mPresenter = new AudioPresenter(getActivity(), this);
        mHandler = new MessageHandler(this);

        mLastHasNetWork = NetworkUtil.isNetworkAvailable();

        registerWatcher();
        initDialogs();
        addEventObserver();

        final Intent intent;
        if (savedInstanceState != null) {
            // Restores presenter state before the Intent extras are read, so the extras can still
            // override rid and channel.
            mPresenter.onRestoreInstanceState(savedInstanceState);
        }
        intent = mActivity.getIntent();
        boolean extra = false;
        if (intent != null) {
            mRid = intent.getStringExtra("rid");
            mChannel = intent.getStringExtra("channel");
            if (TextUtils.isEmpty(mChannel)) {
                mChannel = "18";
            }
            extra = intent.getBooleanExtra("extra", false);

            mChannelTitle = intent.getStringExtra("channel_nm");
            mChannelTitle = TextUtils.isEmpty(mChannelTitle) ? "The Kibommers" : mChannelTitle;

            isFromPractise = intent.getBooleanExtra("from_practise", false);
            mHasModel = intent.getBooleanExtra("has_model", false);
            mIsLoop = intent.getBooleanExtra("is_loop", false);
            mFromRoadMap = intent.getBooleanExtra("roadmap_listen", false);

            // Outside practise, returning counts as finished. Practise entry stays unfinished
            // until onSubCourseReportSucceed sets it.
            mIsCourseFinished = !isFromPractise; //当不是从子课程进入时，返回时肯定是课程完成状态

            mTaskTicket = intent.getParcelableExtra("PARAM_COURSE_TICKET");
            if (mTaskTicket != null) {
                mRid = mTaskTicket.getResourceId(); //从子课程进入时，直接播放其资源
            }
            mHardwareAccelerated = intent.getBooleanExtra("hardwareAccelerated", false);
        }

        if (!isFromPractise) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("Channel", mChannel);
            AnalyticsTracker.getInstance().trackEvent("Listen View", map);
        }

        // 如果当前没有指定rid的情况下，尝试读取上次中断的电台信息
        if (TextUtils.isEmpty(mRid) && !extra && !isFromRoadMap()) {
            // Runs only with no explicit rid, no "extra" flag and no roadmap entry. A non-empty
            // last channel id and name from AudioPlayManager then replace the Intent values, so
            // reopening the screen resumes the previous channel.
            String chnId = AudioPlayManager.getInstance().getLastChannelId();
            if (!TextUtils.isEmpty(chnId)) {
                if (!TextUtils.isEmpty(chnId)) {
                    mChannel = chnId;
                }
                String chnName = AudioPlayManager.getInstance().getCurrentChannelName();
                if (!TextUtils.isEmpty(chnName)) {
                    mChannelTitle = chnName;
                }
            }
        }

        // The rid and channel must reach the presenter before the channel and favourite requests
        // and the service registration that follow.
        mPresenter.setRid(mRid);
        mPresenter.setChannelId(mChannel);
        getPresenter().requestAudioChannel();
        getPresenter().requestAudioFav();
        mPresenter.registerMediaPlayService();
        mPresenter.changeOfflineStatus();
        View content = inflater.inflate(R.layout.audio_fragment_layout, null);
        initUI(content);
        initTextSwitcher(content);
        countDownRunnable = new CountDownRunnable(this);
        updateBackGround(null);
        // Created here but started only by showMoreToolsDlg; the dialog's dismiss listener removes
        // it.
        mGetTimeLimitInfo = new TimeLimitRunnable(this);
        return content;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * The first pulse scales the heart to 2x about its centre over 300 ms and switches to the
     * bookmarked icon as it starts. When it ends, a second 1.3x, 400 ms pulse runs on the channel
     * name. Animation.ABSOLUTE is 0, so neither pulse repeats.
     */
    private void doLoveScaleAnimation(final View view) {
        mScaleAnimation = new ScaleAnimation(1.0f, 2.0f, 1.0f,
                2.0f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        mScaleAnimation.setDuration(300);
        mScaleAnimation.setRepeatCount(Animation.ABSOLUTE);
        mScaleAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        mScaleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                mLoveThisSong.setImageResource(R.drawable.control_btn_bookmarked);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mScaleAnimation = new ScaleAnimation(1.0f, 1.3f, 1.0f,
                        1.3f, Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);
                mScaleAnimation.setDuration(400);
                mScaleAnimation.setRepeatCount(Animation.ABSOLUTE);
                mScaleAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
                mChannelName.startAnimation(mScaleAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        view.startAnimation(mScaleAnimation);
    }

    /**
     * With an empty mRid it shows the channel title and both prev and next. Otherwise it shows a
     * fixed label and makes both buttons INVISIBLE, which keeps their layout space.
     */
    private void changeVisibilityViaRid() {
        mChannelName.setText(TextUtils.isEmpty(mRid) ? mChannelTitle : "电台");
        mPrevButton.setVisibility(TextUtils.isEmpty(mRid) ? View.VISIBLE : View.INVISIBLE);
        mNextButton.setVisibility(!TextUtils.isEmpty(mRid) ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Flips the lock and hides or shows the playback controls to match. The lyric toggle stays
     * hidden in mode 0 either way, and the list tip stays hidden once clicked. childrenLockIv
     * belongs to the more-tools dialog, where the lock is first switched on.
     */
    private void toggleChildrenLock() {
        isChildrenLock = !isChildrenLock;
        bottomContainer.setVisibility(isChildrenLock ? View.INVISIBLE : View.VISIBLE);
        topContainer.setVisibility(isChildrenLock ? View.INVISIBLE : View.VISIBLE);
        mSeekBar.setVisibility(isChildrenLock ? View.INVISIBLE : View.VISIBLE);
        mCurrentTimeTv.setVisibility(isChildrenLock ? View.INVISIBLE : View.VISIBLE);
        mTotalTimeTv.setVisibility(isChildrenLock ? View.INVISIBLE : View.VISIBLE);
        switch (currentLrcMode) {
            case 0:
                showMoreLyricsIv.setVisibility(View.INVISIBLE);
                break;
            case 1:
            case 2:
                showMoreLyricsIv.setVisibility(isChildrenLock ? View.INVISIBLE : View.VISIBLE);
                break;
        }

        childrenLockIv.setVisibility(isChildrenLock ? View.INVISIBLE : View.VISIBLE);
        childrenUnlockTv.setVisibility(isChildrenLock ? View.VISIBLE : View.INVISIBLE);
        mShowListTip.setVisibility(isChildrenLock || hasClickListTip ? View.INVISIBLE : View.VISIBLE);
    }

    private TextView mShowListTip;
    /**
     * Persisted under AUDIO_LIST_TIPS_CLICK_FLAG, so the list tip is not shown again in later
     * sessions.
     */
    private boolean hasClickListTip;

    /**
     * Set from the listen_color resource in updateBackGround and used to tint icons and masks.
     * While it is 0, the tints fall back to DEFAULT_BG_COLOR.
     */
    private int currentColor;

    private void initUI(View view) {
        mMoreToolsBottomLeftContainer = (ViewGroup) view.findViewById(R.id.more_tools_bottom_left_container);
        mMoreToolsBottomCenterContainer = (ViewGroup) view.findViewById(R.id.more_tools_bottom_center_container);
        mMoreToolsBottomRightContainer = (ViewGroup) view.findViewById(R.id.more_tools_bottom_right_container);
        mMoreToolsBottomRightMark = (ImageView) view.findViewById(R.id.more_tools_bottom_right);
        mMoreToolsBottomCenterMark = (ImageView) view.findViewById(R.id.more_tools_bottom_center);
        mMoreToolsBottomLeftMark = (ImageView) view.findViewById(R.id.more_tools_bottom_left);
        mMoreToolsBottomLeftText = (TextView) view.findViewById(R.id.more_tools_bottom_left_text);
        mMoreToolsBottomCenterText = (TextView) view.findViewById(R.id.more_tools_bottom_center_text);
        mMoreToolsBottomRightText = (TextView) view.findViewById(R.id.more_tools_bottom_right_text);

        bottomContainer = view.findViewById(R.id.bottom_container);
        topContainer = view.findViewById(R.id.top_bar);
        progressContainer = view.findViewById(R.id.progress_container);

        mSeekBar = (SeekBar) view.findViewById(R.id.media_controller_seek_bar);
        // The seek bar works in thousandths of the track. For example, 30 s into a 120 s track is
        // 250.
        mSeekBar.setMax(1000);
        mSeekBar.setProgress(0);
        mSeekBar.setOnSeekBarChangeListener(this);

        mCurrentTimeTv = (TextView) view.findViewById(R.id.current_time_tv);
        mTotalTimeTv = (TextView) view.findViewById(R.id.total_time_tv);

        mPlayButton = (ImageButton) view.findViewById(R.id.audio_play_btn);
        mPlayButton.setOnClickListener(mOnClickListener);

        mNextButton = (ImageButton) view.findViewById(R.id.audio_next_btn);
        mNextButton.setOnClickListener(mOnClickListener);

        mPrevButton = (ImageButton) view.findViewById(R.id.audio_pre_btn);
        mPrevButton.setOnClickListener(mOnClickListener);

        mLoveThisSong = (ImageView) view.findViewById(R.id.love_this_song);
        mLoveThisSong.setOnClickListener(mOnClickListener);

        mNavMenu = (TextView) view.findViewById(R.id.nav_menu);
        mNavMenu.setOnClickListener(mOnClickListener);

        progressBar = view.findViewById(R.id.progress_bar);
        progressBar.setVisibility(View.GONE);

        moreToolsBtn = (ImageView) view.findViewById(R.id.more_tools);
        moreToolsBtn.setOnClickListener(mOnClickListener);
        childrenUnlockTv = (TextView) view.findViewById(R.id.children_unlock);
        // ACTION_DOWN starts the 3 second toggle and the 1 second countdown. ACTION_UP and
        // ACTION_CANCEL restore the locked label and cancel both. Returning true consumes the
        // gesture, so the later UP and CANCEL events reach this listener.
        childrenUnlockTv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // The counter is reset to 3 on each press, so an interrupted hold starts
                        // the countdown over.
                        currentCounter = UNLOCK_COUNTER;
                        mCountDownSwitcher.setVisibility(View.VISIBLE);
                        mCountDownSwitcher.setText("" + currentCounter);
                        childrenUnlockTv.setText(R.string.unlocking_tips);
                        Drawable dr = AppContext.getContext().getResources().getDrawable(R.drawable.control_btn_unlock);
                        dr.setColorFilter(currentColor, PorterDuff.Mode.SRC_ATOP);
                        dr.setBounds(0, 0, dr.getIntrinsicWidth(), dr.getIntrinsicHeight());
                        childrenUnlockTv.setCompoundDrawables(dr, null, null, null);
                        if (mHandler != null && run != null) {
                            if (run != null) {
                                mHandler.postDelayed(run, LONG_CLICK_TIME);
                            }
                            if (countDownRunnable != null) {
                                mHandler.postDelayed(countDownRunnable, UNLOCK_TICK_TIME);
                            }
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        mCountDownSwitcher.setVisibility(View.GONE);
                        childrenUnlockTv.setText(R.string.locking_tips);
                        dr = AppContext.getContext().getResources().getDrawable(R.drawable.control_btn_lock);
                        dr.setColorFilter(currentColor, PorterDuff.Mode.SRC_ATOP);
                        dr.setBounds(0, 0, dr.getIntrinsicWidth(), dr.getIntrinsicHeight());
                        childrenUnlockTv.setCompoundDrawables(dr, null, null, null);
                        if (mHandler != null) {
                            if (run != null) {
                                mHandler.removeCallbacks(run);
                            }
                            if (countDownRunnable != null) {
                                mHandler.removeCallbacks(countDownRunnable);
                            }
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        mCountDownSwitcher.setVisibility(View.GONE);
                        childrenUnlockTv.setText(R.string.locking_tips);
                        dr = AppContext.getContext().getResources().getDrawable(R.drawable.control_btn_lock);
                        dr.setColorFilter(currentColor, PorterDuff.Mode.SRC_ATOP);
                        dr.setBounds(0, 0, dr.getIntrinsicWidth(), dr.getIntrinsicHeight());
                        childrenUnlockTv.setCompoundDrawables(dr, null, null, null);
                        if (mHandler != null) {
                            if (run != null) {
                                mHandler.removeCallbacks(run);
                            }
                            if (countDownRunnable != null) {
                                mHandler.removeCallbacks(countDownRunnable);
                            }
                        }
                        break;
                }
                return true;
            }
        });
        mChannelName = (TextView) view.findViewById(R.id.channel_name);
        changeVisibilityViaRid();

        ImageButton btn = (ImageButton) view.findViewById(R.id.audio_top_back_btn);
        // In practise mode the back button shows a close icon; the same listener handles it.
        if (isFromPractise) {
            btn.setBackgroundResource(R.drawable.nav_icon_close);
        }
        btn.setOnClickListener(mOnClickListener);
        mLrcView = (LrcView) view.findViewById(R.id.lyric_view);
        mLrcView.setVisibility(View.GONE);
        mLrcMaskTop = (FrameLayout) view.findViewById(R.id.lyric_mask_top);
        mLrcMaskBottom = (FrameLayout) view.findViewById(R.id.lyric_mask_bottom);
        mLrcMaskTop.setVisibility(View.GONE);
        mLrcMaskBottom.setVisibility(View.GONE);
        // Paints both lyric masks with the default colour after the first layout and then removes
        // itself, so it runs once. The SDK check picks the removal method that exists on the
        // running platform.
        mLrcView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                    public void onGlobalLayout() {
                        mLrcView.getHeight();
                        mLrcView.getWidth();
                        updateLyricMaskColor(mLrcMaskTop, Color.parseColor(DEFAULT_BG_COLOR), false);
                        updateLyricMaskColor(mLrcMaskBottom, Color.parseColor(DEFAULT_BG_COLOR), true);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            mLrcView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        } else {
                            mLrcView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }
                    }
                });
        showMoreLyricsIv = (ImageView) view.findViewById(R.id.click_to_show_more_lyrics);
        showMoreLyricsIv.setOnClickListener(mOnClickListener);

        mContainer = view.findViewById(R.id.audio_mutable_background_container);
        mTitleContainer = view.findViewById(R.id.title_container);
        mAudioCoverContainer = view.findViewById(R.id.audio_cover_container);

        // The hardwareAccelerated extra moves the cover container to a software layer.
        if (mHardwareAccelerated) {
            mAudioCoverContainer.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        mTitle = (TextView) view.findViewById(R.id.song_title);
        mTitleNext = (TextView) view.findViewById(R.id.song_title_next);
        // Parks the spare title off the right edge: left = screenWidth, and updateViewPos turns
        // the right margin into -screenWidth.
        updateViewPos(mTitleNext, screenWidth, -screenWidth);

        mArtist = (TextView) view.findViewById(R.id.singer_name);
        mArtistNext = (TextView) view.findViewById(R.id.singer_name_next);
        updateViewPos(mArtistNext, screenWidth, -screenWidth);

        mCdCover = (RoundedImageView) view.findViewById(R.id.audio_cover_image);
        mCdCoverCenter = (RoundedImageView) view.findViewById(R.id.audio_cover_image_center);
        mCdCoverNext = (RoundedImageView) view.findViewById(R.id.audio_cover_image_next);
        mCdCoverNextCenter = (RoundedImageView) view.findViewById(R.id.audio_cover_image_next_center);

        mCdCoverContainer = view.findViewById(R.id.cover_container);
        mCdCoverNextContainer = view.findViewById(R.id.cover_next_container);
        updateViewPos(mCdCoverNextContainer, screenWidth, -screenWidth);

        // Practise mode hides the channel name and nav menu (GONE) and makes the tools and heart
        // INVISIBLE, keeping their space.
        mChannelName.setVisibility(isFromPractise ? View.GONE : View.VISIBLE);
        mNavMenu.setVisibility(isFromPractise ? View.GONE : View.VISIBLE);
        moreToolsBtn.setVisibility(isFromPractise ? View.INVISIBLE : View.VISIBLE);
        mLoveThisSong.setVisibility(isFromPractise ? View.INVISIBLE : View.VISIBLE);

        mShowListTip = (TextView) view.findViewById(R.id.show_list_tip);
        mShowListTip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setHasClickedListTip();
            }
        });

        if (!isFromPractise) {
            hasClickListTip = PrefsUtils.getBoolean("AUDIO_LIST_TIPS_CLICK_FLAG", false);
            mShowListTip.setVisibility(hasClickListTip ? View.GONE : View.VISIBLE);
        } else {
            mShowListTip.setVisibility(View.GONE);
        }
    }

    /**
     * Only the first click stores the flag and hides the tip; later calls do nothing.
     */
    private void setHasClickedListTip() {
        if (!hasClickListTip) {
            hasClickListTip = true;
            PrefsUtils.putBooleanAsync("AUDIO_LIST_TIPS_CLICK_FLAG", true);
            mShowListTip.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Fills the mask with a linear gradient of the given colour; reverse flips the direction for
     * the bottom mask.
     */
    private void updateLyricMaskColor(View view, int color, boolean reverse) {
        GradientDrawable radialTint = LayoutHelper.makeLinearGradient(color, reverse);
        CompatibilityHelper.setBackground(view, radialTint);
    }

    /**
     * Last state passed to updatePlayButton. The play click reads it to pause or resume
     * ListenTimeControl.
     */
    private boolean isPaused;

    /**
     * true shows the play icon (playback paused), false shows the pause icon.
     */
    private void updatePlayButton(boolean isPaused) {
        this.isPaused = isPaused;
        if (mPlayButton != null) {
            mPlayButton.setImageResource(isPaused ?
                    R.drawable.control_btn_play : R.drawable.control_btn_pause);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mNetworkStateWatcher != null) {
            mNetworkStateWatcher.unregister();
        }
        stopCoverRotation();
        mPresenter.unRegisterService();
        mPresenter.unRegisterAll();
        ImageLoader.getInstance().clearMemoryCache();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Only hides any visible lyric mask. onLyricLoadComplete shows the masks again, recoloured
     * with currentColor.
     */
    private void changeBackGroundAnim(int newColor) {

        if (mLrcMaskTop.getVisibility() == View.VISIBLE) {
            mLrcMaskTop.setVisibility(View.INVISIBLE);
        }
        if (mLrcMaskBottom.getVisibility() == View.VISIBLE) {
            mLrcMaskBottom.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Writes only to views parked off screen, so the next slide brings the new text in while the
     * visible view keeps the old text as it leaves. For example, with mTitle at 0 and mTitleNext
     * at screenWidth, only mTitleNext changes.
     */
    private void updateNextTitleAndArtist(String titleStr, String artistStr) {
        if (!isCurrentViewVisible(mTitle)) {
            mTitle.setText(titleStr);
        }
        if (!isCurrentViewVisible(mTitleNext)) {
            mTitleNext.setText(titleStr);
        }
        if (!isCurrentViewVisible(mArtist)) {
            mArtist.setText("by " + artistStr);
        }
        if (!isCurrentViewVisible(mArtistNext)) {
            mArtistNext.setText("by " + artistStr);
        }
    }

    /**
     * preload next song cover into the cover views that are off screen
     *
     * @param nextImgUrl image url string
     */
    private void preloadCDCover(String nextImgUrl) {
        // The tag stores the bare URL, while the request adds a fixed thumbnail query suffix.
        // Comparing tags therefore skips loading an image that is already shown.
        if (!isCurrentViewVisible(mCdCoverNextContainer)) {
            if (mCdCoverNext.getTag() == null || !mCdCoverNext.getTag().equals(nextImgUrl)) {
                ImageLoader.getInstance().displayImage(nextImgUrl + "?imageMogr2/thumbnail/300x",
                        mCdCoverNext, ImageOptionsProvider.getInstance().getDisplayOptions());
                mCdCoverNext.setTag(nextImgUrl);
            }
        }
        if (!isCurrentViewVisible(mCdCoverContainer)) {
            if (mCdCover.getTag() == null || !mCdCover.getTag().equals(nextImgUrl)) {
                ImageLoader.getInstance().displayImage(nextImgUrl + "?imageMogr2/thumbnail/300x",
                        mCdCover, ImageOptionsProvider.getInstance().getDisplayOptions());
                mCdCover.setTag(nextImgUrl);
            }
        }
    }

    /**
     * Puts coverUrl into mCdCover if its container is on screen, otherwise nextCover. Called after
     * the slide ends, when the positions have settled.
     */
    private void updateCurrentCover(String coverUrl, String nextCover) {
        if (isCurrentViewVisible(mCdCoverContainer)) {
            if (mCdCover.getTag() == null || !mCdCover.getTag().equals(coverUrl)) {
                ImageLoader.getInstance().displayImage(coverUrl + "?imageMogr2/thumbnail/300x",
                        mCdCover, ImageOptionsProvider.getInstance().getDisplayOptions());
                mCdCover.setTag(coverUrl);
            }
        } else {
            if (mCdCover.getTag() == null || !mCdCover.getTag().equals(nextCover)) {
                ImageLoader.getInstance().displayImage(nextCover + "?imageMogr2/thumbnail/300x",
                        mCdCover, ImageOptionsProvider.getInstance().getDisplayOptions());
                mCdCover.setTag(nextCover);
            }
        }
    }

    /**
     * Same choice as updateCurrentCover, but for mCdCoverNext and its container.
     */
    private void updateNextCover(String coverUrl, String nextCover) {
        if (isCurrentViewVisible(mCdCoverNextContainer)) {
            if (mCdCoverNext.getTag() == null || !mCdCoverNext.getTag().equals(coverUrl)) {
                ImageLoader.getInstance().displayImage(coverUrl + "?imageMogr2/thumbnail/300x",
                        mCdCoverNext, ImageOptionsProvider.getInstance().getDisplayOptions());
                mCdCoverNext.setTag(coverUrl);
            }
        } else {
            if (mCdCoverNext.getTag() == null || !mCdCoverNext.getTag().equals(nextCover)) {
                ImageLoader.getInstance().displayImage(nextCover + "?imageMogr2/thumbnail/300x",
                        mCdCoverNext, ImageOptionsProvider.getInstance().getDisplayOptions());
                mCdCoverNext.setTag(nextCover);
            }
        }
    }

    /**
     * Only the exact parked positions -screenWidth and +screenWidth count as off screen. A view
     * part-way through a slide, for example at x = -200, counts as visible.
     */
    private boolean isCurrentViewVisible(View view) {
        return view.getX() != -screenWidth && view.getX() != screenWidth;
    }

    /**
     * Built the same way as createXAnimation; used for the four title and artist TextViews.
     */
    private ObjectAnimator createTextXAnimation(final View view, Interpolator interpolator, long startDelay) {
        ObjectAnimator rotateAnimator;
        // Forward slides end at -screenWidth (leftward) and backward slides at +screenWidth
        // (rightward).
        int endPos = mForward.get() ? -screenWidth : screenWidth;
        rotateAnimator = ObjectAnimator.ofFloat(view, "translationX", 0, endPos).setDuration(X_ANIMATION_DURATION);
        rotateAnimator.setInterpolator(interpolator);
        rotateAnimator.addListener(new com.nineoldandroids.animation.Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(com.nineoldandroids.animation.Animator animator) {
                updateView(view);
            }

            @Override
            public void onAnimationEnd(com.nineoldandroids.animation.Animator animator) {
                // Posted, so the view is moved after the animator has applied its last frame.
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        updateView(view);
                    }
                });
                animator.removeAllListeners();
            }

            @Override
            public void onAnimationCancel(com.nineoldandroids.animation.Animator animator) {
                animator.removeAllListeners();
            }

            @Override
            public void onAnimationRepeat(com.nineoldandroids.animation.Animator animator) {
            }
        });
        rotateAnimator.setStartDelay(startDelay);
        return rotateAnimator;
    }

    private ObjectAnimator createXAnimation(final View view, Interpolator interpolator, long startDelay) {
        ObjectAnimator rotateAnimator;
        // Each call creates a new animator from translationX 0. updateView moves the view's frame
        // before and after, so the slide starts from the view's current box.
        int endPos = mForward.get() ? -screenWidth : screenWidth;
        rotateAnimator = ObjectAnimator.ofFloat(view, "translationX", 0, endPos).setDuration(X_ANIMATION_DURATION);
        rotateAnimator.setInterpolator(interpolator);
        rotateAnimator.addListener(new com.nineoldandroids.animation.Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(com.nineoldandroids.animation.Animator animation) {
                updateView(view);
            }

            @Override
            public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        updateView(view);
                    }
                });
                animation.removeAllListeners();
            }

            @Override
            public void onAnimationCancel(com.nineoldandroids.animation.Animator animation) {
                animation.removeAllListeners();
            }

            @Override
            public void onAnimationRepeat(com.nineoldandroids.animation.Animator animation) {
            }
        });
        rotateAnimator.setStartDelay(startDelay);
        return rotateAnimator;
    }

    /**
     * Moves a view that has slid fully off screen to the opposite side, ready for the next slide
     * in the same direction. With screenWidth 1080, going forward, a view at x = -1080 is moved to
     * left 1080, right 2160. Going back, a view at x = 1080 moves to left -1080, right 0. Other
     * views keep their current box.
     */
    private void updateView(View view) {
        if (view != null) {
            int left;
            int right;
            float x = view.getX();
            if (mForward.get()) {
                if (x <= -screenWidth) {
                    left = screenWidth;
                    right = screenWidth * 2;
                } else {
                    left = (int) view.getX();
                    right = left + view.getWidth();
                }
            } else {
                if (x >= screenWidth) {
                    left = -screenWidth;
                    right = 0;
                } else {
                    left = (int) view.getX();
                    right = left + view.getWidth();
                }
            }
            updateViewPos(view, left, right);
        }
    }

    /**
     * Sets the frame and x, then sets the margins so the position survives later layout passes.
     * left 1080 gives margins (1080, -1080), left 0 gives (0, 0), and left -1080 gives (-1080,
     * 1080). Any other left keeps the given right as the right margin. The view must carry
     * RelativeLayout.LayoutParams, or the cast throws.
     */
    private void updateViewPos(View view, int left, int right) {
        view.setLeft(left);
        view.setRight(right);
        view.setX(left);
        LayoutParams rlp = (LayoutParams) view.getLayoutParams();
        right = left == screenWidth ? -screenWidth : right;
        right = left == 0 ? 0 : right;
        right = left == -screenWidth ? screenWidth : right;
        rlp.leftMargin = left;
        rlp.rightMargin = right;
        view.setLayoutParams(rlp);
    }

    /**
     * Stops the rotation first. If the previous slide set is still running, the call does nothing
     * else, so those covers are not updated. Otherwise all six views slide together and the new
     * cover is preloaded into the off-screen views. When the slide ends, both covers are refreshed
     * from their final positions.
     */
    private void changeCoverImageAnimation(final String coverUrl, final String nextCover) {

        stopCoverRotation();

        if (mCoverAnimSet == null || !mCoverAnimSet.isRunning()) {
            OvershootInterpolator mOvershootInterpolator = new OvershootInterpolator(1.2f);
            ObjectAnimator cdCoverAnimator = createXAnimation(mCdCoverContainer, mOvershootInterpolator, 0);
            ObjectAnimator cdCoverNextAnimator = createXAnimation(mCdCoverNextContainer, mOvershootInterpolator, 0);

            DecelerateInterpolator mDecelerateInterpolator = new DecelerateInterpolator();
            ObjectAnimator titleAnimator = createTextXAnimation(mTitle, mDecelerateInterpolator, 0);
            ObjectAnimator titleNextAnimator = createTextXAnimation(mTitleNext, mDecelerateInterpolator, 0);
            ObjectAnimator singerAnimator = createTextXAnimation(mArtist, mDecelerateInterpolator, 0);
            ObjectAnimator singerNextAnimator = createTextXAnimation(mArtistNext, mDecelerateInterpolator, 0);
            mCoverAnimSet = new AnimatorSet();
            mCoverAnimSet.playTogether(cdCoverAnimator, cdCoverNextAnimator, singerAnimator, singerNextAnimator, titleAnimator, titleNextAnimator);
            mCoverAnimSet.start();

            preloadCDCover(coverUrl);

            mCoverAnimSet.addListener(new com.nineoldandroids.animation.Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(com.nineoldandroids.animation.Animator animation) {

                }

                // Listeners are removed at end or cancel, so they do not stay attached to the set
                // after it finishes.
                @Override
                public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
                    // update cover and next cover when animation is over
                    updateCurrentCover(coverUrl, nextCover);
                    updateNextCover(coverUrl, nextCover);
                    mCoverAnimSet.removeAllListeners();
                }

                @Override
                public void onAnimationCancel(com.nineoldandroids.animation.Animator animation) {
                    mCoverAnimSet.removeAllListeners();
                }

                @Override
                public void onAnimationRepeat(com.nineoldandroids.animation.Animator animation) {
                }
            });
        }
    }

    @Override
    public void enableButtons(boolean enable) {
        mPlayButton.setEnabled(enable);
        mNextButton.setEnabled(enable);
        mPrevButton.setEnabled(enable);
        mLoveThisSong.setEnabled(enable);
        showMoreLyricsIv.setEnabled(enable);
    }

    @Override
    public void showLoginPage() {
        if (isAdded()) {
            SystemMsgService.showResource(R.string.fav_login_info);
            Intent intent = SignInActivity.makeIntent(getActivity());
            startActivity(intent);
        }
    }

    private boolean singleLoop = false;

    @Override
    public void updateLoopBtn(boolean isSingleLoop) {
        singleLoop = isSingleLoop;
        updateMoreToolsBtn();

        if (mMoreToolsDlg != null) {
            mMoreToolsDlg.dismiss();
        }
    }

    /**
     * Four cases. Loop and limit: the left slot shows the minute icon and limit, the right slot
     * the loop icon. Loop only: the centre slot shows the loop icon without text. Limit only: the
     * centre slot shows the minute icon and limit. Neither: all slots are hidden.
     */
    private void updateMoreToolsBtn() {
        ListenTimeControl audioTimerController = ListenTimeControl.getInstance();
        boolean audioTimeLimitOn = audioTimerController.refreshRunning();
        if (singleLoop) {
            if (audioTimeLimitOn) {
                mMoreToolsBottomCenterContainer.setVisibility(View.GONE);
                mMoreToolsBottomLeftContainer.setVisibility(View.VISIBLE);
                mMoreToolsBottomRightContainer.setVisibility(View.VISIBLE);
                mMoreToolsBottomRightText.setVisibility(View.GONE);
                mMoreToolsBottomLeftText.setVisibility(View.VISIBLE);
                mMoreToolsBottomRightMark.setImageResource(R.drawable.indicator_loop);
                mMoreToolsBottomLeftMark.setImageResource(R.drawable.icon_minute_1);
                mMoreToolsBottomLeftText.setText(String.valueOf(audioTimerController.getCtrlTime()));
            } else {
                mMoreToolsBottomCenterContainer.setVisibility(View.VISIBLE);
                mMoreToolsBottomLeftContainer.setVisibility(View.GONE);
                mMoreToolsBottomRightContainer.setVisibility(View.GONE);
                mMoreToolsBottomCenterText.setVisibility(View.GONE);
                mMoreToolsBottomCenterMark.setImageResource(R.drawable.indicator_loop);
            }
        } else {
            if (audioTimeLimitOn) {
                mMoreToolsBottomCenterContainer.setVisibility(View.VISIBLE);
                mMoreToolsBottomLeftContainer.setVisibility(View.GONE);
                mMoreToolsBottomRightContainer.setVisibility(View.GONE);
                mMoreToolsBottomCenterText.setVisibility(View.VISIBLE);
                mMoreToolsBottomCenterMark.setImageResource(R.drawable.icon_minute_1);
                mMoreToolsBottomCenterText.setText(String.valueOf(audioTimerController.getCtrlTime()));
            } else {
                mMoreToolsBottomCenterContainer.setVisibility(View.GONE);
                mMoreToolsBottomLeftContainer.setVisibility(View.GONE);
                mMoreToolsBottomRightContainer.setVisibility(View.GONE);
            }
        }

        if (loopBtn != null) {
            loopBtn.setImageResource(singleLoop ? R.drawable.control_btn_loop_on : R.drawable.control_btn_loop_off);
        }
    }

    @Override
    public void showDownloadDeleteDialog(String id) {
        showDeleteOfflineDialog(id);
    }

    @Override
    public void showAddBabyPage() {
        Intent intent = OnBoardingIntentHelper.newBabyOnBoardIntent(getActivity());
        startActivity(intent);
        // 转场动效
        mActivity.overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
    }

    /**
     * Cancels the old animators and starts new ones from each cover's current angle. A cover
     * paused at 90 degrees resumes with 90→450 rather than snapping back to 0.
     */
    private void startCoverAnimation() {
        stopCoverRotation();
        coverRotateAnimation = rotateCoverImageAnimation(mCdCover);
        coverNextRotateAnimation = rotateCoverImageAnimation(mCdCoverNext);
    }

    /**
     * Repeats forever with RESTART, so it ends only when stopCoverRotation cancels it. Cancelling
     * leaves the view at its current angle.
     */
    private ObjectAnimator rotateCoverImageAnimation(View view) {
        ObjectAnimator animateRotation = ObjectAnimator.ofFloat(view, "rotation",
                new float[]{view.getRotation() + 0f, view.getRotation() + 360f});
        animateRotation.setDuration(ROTATION_ANIMATION_DURATION);
        animateRotation.setInterpolator(new LinearInterpolator());
        animateRotation.setRepeatCount(Animation.INFINITE);
        animateRotation.setRepeatMode(Animation.RESTART);
        animateRotation.start();
        animateRotation.addListener(new com.nineoldandroids.animation.Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(com.nineoldandroids.animation.Animator animator) {
            }

            @Override
            public void onAnimationEnd(com.nineoldandroids.animation.Animator animator) {
                animator.removeAllListeners();
            }

            @Override
            public void onAnimationCancel(com.nineoldandroids.animation.Animator animator) {
                animator.removeAllListeners();
            }

            @Override
            public void onAnimationRepeat(com.nineoldandroids.animation.Animator animator) {
            }
        });
        return animateRotation;
    }

    /**
     * Cancels only animators that are running; a null or finished animator is left alone.
     */
    private void stopCoverRotation() {
        if (coverRotateAnimation != null && coverRotateAnimation.isRunning()) {
            coverRotateAnimation.cancel();
        }

        if (coverNextRotateAnimation != null && coverNextRotateAnimation.isRunning()) {
            coverNextRotateAnimation.cancel();
        }
    }

    /**
     * The dialog cannot be cancelled by back or an outside touch. Confirm plays the next track
     * with false. Cancel stops playback through onBackPressed and finishes the activity.
     */
    private void showSingleLoopDialog() {
        final Dialog dialog = new Dialog(mActivity, R.style.FullScreenDialog);
        dialog.getWindow().getAttributes();
        dialog.setContentView(R.layout.single_loop_dialog);
        int width = SystemUtils.getScreenWidth() * 9 / 10;
        int height = LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setLayout(width, height);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        dialog.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                mPresenter.playNext(false);
            }
        });

        dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                onBackPressed();
                mActivity.finish();
            }
        });
        try {
            dialog.show();
        } catch (Exception e) {
        }
    }


    /**
     * Reuses one Dialog, dismissing it first if it is showing, and rebuilds its content. The width
     * is 3/5 of the screen, for example 648 px on a 1080 px screen.
     */
    private void showOfflineAlertDialog() {
        if (mDialog == null) {
            mDialog = new Dialog(mActivity, R.style.FullScreenDialog);
        } else {
            if (mDialog.isShowing()) {
                mDialog.dismiss();
            }
        }

        mDialog.getWindow().getAttributes();
        // With attachToRoot true, inflate returns the new LinearLayout wrapper, so view is the
        // wrapper; findViewById still reaches the confirm button inside.
        View view = LayoutInflater.from(mActivity).inflate(R.layout.no_offline_res_alert_layout, new LinearLayout(mActivity), true);
        mDialog.setContentView(view);
        View button = view.findViewById(R.id.confirm);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        int width = SystemUtils.getScreenWidth() * 3 / 5;
        int height = LayoutParams.WRAP_CONTENT;
        mDialog.getWindow().setLayout(width, height);
        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(false);
        try {
            mDialog.show();
        } catch (Exception e) {
        }
    }

    /**
     * Created on the first showMoreToolsDlg and reused. Its content is rebuilt on each show.
     */
    private Dialog mMoreToolsDlg;

    @Override
    public FragmentManager getThisFragmentManager() {
        return getFragmentManager();
    }

    @Override
    public void launchOfflineMode() {
        changeChannel("-1", "", "已下载", 0, false);
    }

    @Override
    public void showChangeToOfflineDialog() {
        if (!MyApplication.AudioPlayChangeToOfflineCancelled) {
            if (mLaunchOfflineModeFragment != null && mLaunchOfflineModeFragment.isAdded()) {
                mLaunchOfflineModeFragment.dismissAllowingStateLoss();
            }
            if (mNetworkChangefragment != null && mNetworkChangefragment.isAdded()) {
                mNetworkChangefragment.dismissAllowingStateLoss();
            }
            mLaunchOfflineModeFragment.showDialog(getFragmentManager());
            pauseAudioPlay();
        }
    }

    @Override
    public void show3GNetStateDialog() {
        if (isAdded()) {
            if (mNetworkChangefragment != null && mNetworkChangefragment.isAdded()) {
                mNetworkChangefragment.dismissAllowingStateLoss();
            }
            mNetworkChangefragment.showDialog(getFragmentManager());
            pauseAudioPlay();
        }
    }

    @Override
    public void updateChannelName(String name) {
        if (mChannelName != null) {
            mChannelName.setText(name);
        }
    }

    @Override
    public void updateBackGround(String bg_color) {
        int nextColor = getResources().getColor(R.color.listen_color);
        currentColor = nextColor;
        changeBackGroundAnim(nextColor);
        Drawable[] drs = childrenUnlockTv.getCompoundDrawables();
        Drawable drLeft = drs[0];
        drLeft.setColorFilter(currentColor, PorterDuff.Mode.SRC_ATOP);
        drLeft.setBounds(0, 0, drLeft.getIntrinsicWidth(), drLeft.getIntrinsicHeight());
        childrenUnlockTv.setCompoundDrawables(drLeft, null, null, null);
        childrenUnlockTv.setTextColor(getResources().getColor(R.color.color_default_dark_gray));
    }

    @Override
    public void updateTitleAndArtist(String title, String artist) {
        updateNextTitleAndArtist(title, artist);
    }

    @Override
    public void updateCdCover(String coverUrl, String nextCover) {
        resetCoverImageRotation();
        changeCoverImageAnimation(coverUrl, nextCover);
    }

    @Override
    public void onAlreadySwitchToFirst() {
        SystemMsgService.show("已是第一首");
        enableButtons(true);
    }

    @Override
    public void showOfflineListEmtpyWarning() {
        showOfflineAlertDialog();
        enableButtons(true);
    }

    @Override
    public void switchOnPlayListEmpty() {
        enableButtons(true);
    }

    @Override
    public void onPlayResume() {
        updatePlayButton(false);
        startCoverAnimation();
    }

    @Override
    public void onPlayPause() {
        updatePlayButton(true);
        stopCoverRotation();
        updateMoreToolsBtn();
        updateAudioLimitTime();
    }

    @Override
    public void onPlayPrepared(long startTime) {
        startCoverAnimation();
        if (!isFromPractise) {
            ListenTimeControl audioTimeCtrlUnit = ListenTimeControl.getInstance();

            if (audioTimeCtrlUnit.isTimeUp()) {
                if (audioTimeCtrlUnit.refreshRunning()) {
                    mDuration = 0;
                    mHandler.sendMessageAtFrontOfQueue(mHandler.obtainMessage(AUDIO_LIMIT_TIME_REACHED));
                }
            }
        }
    }

    /**
     * A presenter failure is logged, and the UI still shows the paused state.
     */
    private void pauseAudioPlay() {
        try {
            mPresenter.pausePlay();
        } catch (Exception e) {
            CrashReporter.logException(e);
        }
        updatePlayButton(true);
        stopCoverRotation();
    }

    @Override
    public void onProgressUpdate(long progress, long duration) {
        Message msg = mHandler.obtainMessage(REFRESH_PROGRESS);
        msg.arg1 = (int) progress;
        msg.arg2 = (int) duration;
        msg.sendToTarget();
    }

    @Override
    public boolean onPlayComplete() {
        mForward.set(true);

        AnalyticsTracker.getInstance().increment("Listen");
        if (isFromPractise && isAdded() && mTaskTicket != null) {
            mPresenter.sendPractiseProgressReport(mTaskTicket.getCourseId(),
                    mTaskTicket.getTaskId());
            return true;
        } else {
            mLrcView.reset();
            if (!TextUtils.isEmpty(mRid)) {
                if (mHasModel && getActivity() instanceof AudioActivity) {
                    if (!mIsLoop) {
                        AudioActivity audioActivity = (AudioActivity) getActivity();
                        audioActivity.performExit();
                        return true;
                    }
                }
            }
        }

        return false;
    }

    @Override
    public boolean onPlayError() {
        return false;
    }

    @Override
    public void onNetworkUnavailable() {
        SystemMsgService.show("当前网络不可用,请检查网络连接");
    }

    @Override
    public void onLyricLoadComplete(final List<LrcRow> rows) {
        mLrcView.post(new Runnable() {
            @Override
            public void run() {
                mLrcView.removeCallbacks(this);
                mLrcView.setLrcRows(rows);
                mLrcView.setAlphaEnable(true);
                mLrcView.setVisibility(View.VISIBLE);
                ValueAnimator topAlphaAnimator = ObjectAnimator.ofFloat(mLrcMaskTop, "alpha", 0, 1);
                topAlphaAnimator.setDuration(800);
                ValueAnimator bottomAlphaAnimator = ObjectAnimator.ofFloat(mLrcMaskBottom, "alpha", 0, 1);
                bottomAlphaAnimator.setDuration(800);
                final AnimatorSet sets = new AnimatorSet();
                sets.playTogether(topAlphaAnimator, bottomAlphaAnimator);
                sets.addListener(new com.nineoldandroids.animation.Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(com.nineoldandroids.animation.Animator animation) {
                        mLrcMaskTop.setVisibility(View.VISIBLE);
                        mLrcMaskBottom.setVisibility(View.VISIBLE);
                        updateLyricMaskColor(mLrcMaskTop, currentColor, false);
                        updateLyricMaskColor(mLrcMaskBottom, currentColor, true);
                    }

                    @Override
                    public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
                        sets.removeListener(this);
                    }

                    @Override
                    public void onAnimationCancel(com.nineoldandroids.animation.Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(com.nineoldandroids.animation.Animator animation) {
                    }
                });
                sets.start();
            }
        });
    }

    @Override
    public void onLyricTxtLoadComplete(final List<LrcRow> rows) {
        mLrcView.post(new Runnable() {
            @Override
            public void run() {
                mLrcView.setLrcRows(rows);
                mLrcView.setAlphaEnable(false);
                mLrcView.setVisibility(View.GONE);
                mLrcMaskTop.setVisibility(View.GONE);
                mLrcMaskBottom.setVisibility(View.GONE);
            }
        });
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        CrashReporter.logMessage(Log.WARN, TAG, "[onSaveInstanceState]");
        mPresenter.onSaveInstanceState(outState);
    }

    @Override
    public void onLyricLoadFailed() {
        mLrcView.post(new Runnable() {
            @Override
            public void run() {
                mLrcView.setVisibility(View.GONE);
                mLrcMaskTop.setVisibility(View.GONE);
                mLrcMaskBottom.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onClickFavThisSong() {
        AnalyticsTracker.getInstance().increment("Fav Audio");
        doLoveScaleAnimation(mLoveThisSong);
        SystemMsgService.show("收藏成功");
    }

    @Override
    public void onClickUnFavThisSong(String id) {
        mPresenter.confirmUnFavThisSong(id);
        mLoveThisSong.setImageResource(R.drawable.control_btn_unbookmark);
        SystemMsgService.show("取消收藏成功");
    }

    @Override
    public void updateFavIcon(boolean isFav) {
        mLoveThisSong.setImageResource(isFav ?
                R.drawable.control_btn_bookmarked : R.drawable.control_btn_unbookmark);
    }

    @Override
    public void updateDownloadIcon(int downloadStatus) {
        currentDownloadStatus = downloadStatus;
    }

    @Override
    public void doShareAction(String resourceImg, String resourceName, String resourceArt, String resourceId) {
        FragmentManager fm = getFragmentManager();
        ShareDialogFragment fragment = ShareDialogFragment.findOrCreateFragment(fm);
        if (!fragment.isAdded() || fragment.isHidden()) {
            fragment.setData(resourceImg, resourceName, resourceArt, resourceId, 1);
            fragment.setSource("listen");
            fragment.show(fm);
        }
    }

    /**
     * After login, a user with babies gets a favourite refresh; a user without babies is sent to
     * onboarding if the fragment is attached.
     */
    public void onLoginSucceed() {
        if (UserInfoManager.getInstance().hasBabies()) {
            mPresenter.updateFavIcon();
        } else if (isAdded()) {
            showAddBabyPage();
        }
    }

    public void onChildGained() {
        mPresenter.updateFavIcon();
    }

    /**
     * Confirm removes the id from DownloadCache, AudioPlayManager's offline list and
     * KeyValueCache, then sets the stored download status back to 0.
     */
    private void showDeleteOfflineDialog(final String id) {
        final Dialog dialog = new Dialog(mActivity, R.style.FullScreenDialog);
        dialog.getWindow().getAttributes();
        dialog.setContentView(R.layout.delete_fav_dialog);
        int width = SystemUtils.getScreenWidth() * 9 / 10;
        int height = LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setLayout(width, height);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        TextView text = (TextView) dialog.findViewById(R.id.alert_text);
        text.setText("确定将此歌曲从离线歌单中删除？");
        dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                DownloadCache.getInstance().remove(id);
                AudioPlayManager.getInstance().removeOfflineAudio(id);
                KeyValueCache.getInstance().remove(id);
                updateDownloadIcon(0);
            }
        });
        try {
            dialog.show();
        } catch (Exception e) {
        }
    }

    @Override
    public void showLoadingProgress() {
        mHandler.sendEmptyMessageDelayed(SHOW_PROGRESS_DIALOG, 800);
    }

    @Override
    public void dismissLoadingProgress() {
        if (mHandler.hasMessages(SHOW_PROGRESS_DIALOG)) {
            mHandler.removeMessages(SHOW_PROGRESS_DIALOG);
        }
        mHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
    }

    @Override
    public void updateLyricView(int progress) {
        mLrcView.seekTo(progress, false, false);
    }

    @Override
    public void onResetLyricView() {
        mLrcView.reset();
    }

    @Override
    public void updateMoreLyricBtn(int lrcMode) {
        if (isAdded()) {
            isLyricsShowMore = false;
            showMoreLyricsIv.setImageResource(isLyricsShowMore ?
                    R.drawable.control_btn_cd : R.drawable.control_btn_lyric);
            toggleLyricFullScreen(false);
        }
        currentLrcMode = lrcMode;
        switch (lrcMode) {
            case 0:
                showMoreLyricsIv.setVisibility(View.INVISIBLE);
                mLrcView.setVisibility(View.GONE);
                break;
            case 1:
                showMoreLyricsIv.setVisibility(isChildrenLock() ? View.INVISIBLE : View.VISIBLE);
                mLrcView.setVisibility(View.VISIBLE);
                break;
            case 2:
                showMoreLyricsIv.setVisibility(isChildrenLock() ? View.INVISIBLE : View.VISIBLE);
                mLrcView.setVisibility(View.GONE);
                break;
        }
    }

    private boolean mIsCourseFinished;

    public boolean isCourseFinished() {
        return mIsCourseFinished;
    }

    @Override
    public void onSubCourseReportSucceed(final UnitDataTemplate unitDataTemplate, final String subTaskId) {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isAdded()) {
                    CourseFinishAnimDlg courseFinishAnimDlg = CourseFinishAnimDlg.findOrCreateFragment(getFragmentManager());
                    courseFinishAnimDlg.show(getChildFragmentManager());
                    courseFinishAnimDlg.setIDismissListener(new CourseFinishAnimDlg.IDismissListener() {
                        @Override
                        public void onDismiss() {
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (isAdded()) {
                                        mIsCourseFinished = true;
                                        getActivity().onBackPressed();
                                        RxBus.getInstance().post(new UnitEvent(4114, unitDataTemplate, subTaskId));
                                    }
                                }
                            }, 500);
                        }
                    });
                }
            }
        }, 400);
    }

    @Override
    public void onSubCourseReportFailed() {
        if (isAdded()) {
            cancelSubCourse();
            getActivity().onBackPressed();
        }
    }

    private void cancelSubCourse() {
        RxBus.getInstance().post(new UnitEvent(4116));
    }

    @Override
    public boolean isFromPractise() {
        return isFromPractise;
    }


    @Override
    public void showPopFragment(SingleAudioData mCurrentPlayItem) {
        showPop(mCurrentPlayItem);
    }


    @Override
    public void pausePlayOnChannelShow() {
    }

    public ArrayList<AudioChannelTemplate.DataPart> getAudioChannelData() {
        return mAudioChannelData;
    }

    @Override
    public void updateAudioChannelData(ArrayList<AudioChannelTemplate.DataPart> audioChannelData) {
        mAudioChannelData = new ArrayList<AudioChannelTemplate.DataPart>(audioChannelData);
        Fragment fragment = getFragmentManager()
                .findFragmentByTag(AudioChannelListFragment.FRAGMENT_TAG);
        if (fragment instanceof AudioChannelListFragment) {
            ((AudioChannelListFragment) fragment).refreshList(audioChannelData);
        }
    }

    @Override
    public boolean isFromRoadMap() {
        return mFromRoadMap;
    }

    @Override
    public String getSearchKeyWord() {
        return searchKeyword;
    }

    @Override
    public int getSearchFirstPos() {
        return searchFirstPos;
    }

    @Override
    public ArrayList<? extends AbstractResData> getLstSearchResult() {
        return searchResult;
    }

    /**
     * Only statuses 0 and 3 change the icon; any other value leaves the icon as it was.
     */
    private void updateDownloadBtnStatus(int downloadStatus) {
        switch (downloadStatus) {
            case 0:
                downloadThisSongBtn.setImageResource(R.drawable.control_btn_download);
                break;
            case 3:
                downloadThisSongBtn.setImageResource(R.drawable.control_btn_download_done);
                break;
        }
    }

    private ViewGroup mMoreToolsBottomLeftContainer;
    private ViewGroup mMoreToolsBottomCenterContainer;
    private ViewGroup mMoreToolsBottomRightContainer;
    private ImageView mMoreToolsBottomRightMark;
    private ImageView mMoreToolsBottomCenterMark;
    private ImageView mMoreToolsBottomLeftMark;
    private TextView mMoreToolsBottomLeftText;
    private TextView mMoreToolsBottomCenterText;
    private TextView mMoreToolsBottomRightText;

    /**
     * Rebuilds the dialog content on each call and rebinds the dialog views into fields. The loop
     * option appears only without a rid, and icons use currentColor or the default colour. The
     * time-limit runnable starts here and is removed when the dialog is dismissed.
     */
    public void showMoreToolsDlg() {
        if (mMoreToolsDlg == null) {
            mMoreToolsDlg = new Dialog(mActivity, R.style.FullScreenBottomUpTransDialogStyle);
        }

        // Dismisses a dialog that is still showing before its content view is replaced.
        if (mMoreToolsDlg != null && mMoreToolsDlg.isShowing()) {
            mMoreToolsDlg.dismiss();
        }

        mMoreToolsDlg.getWindow().getAttributes();
        mMoreToolsDlg.getWindow().setGravity(Gravity.BOTTOM);
        mMoreToolsDlg.getWindow().getAttributes().windowAnimations = R.style.FullScreenBottomUpTransDialogStyle;
        mMoreToolsDlg.setContentView(R.layout.audio_tools_pop_layout);
        mMoreToolsDlg.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        mMoreToolsDlg.setCancelable(true);
        mMoreToolsDlg.setCanceledOnTouchOutside(true);

        mMoreToolsDlg.findViewById(R.id.loop_container).setVisibility(TextUtils.isEmpty(mRid) ? View.VISIBLE : View.GONE);
        loopBtn = (ImageView) mMoreToolsDlg.findViewById(R.id.loop_btn);
        loopBtn.setColorFilter(currentColor == 0 ? Color.parseColor(DEFAULT_BG_COLOR) : currentColor);
        loopBtn.setOnClickListener(mOnClickListener);
        loopBtn.setImageResource(singleLoop ? R.drawable.control_btn_loop_on : R.drawable.control_btn_loop_off);

        loopTipsTv = (TextView) mMoreToolsDlg.findViewById(R.id.loop_btn_tips);
        loopTipsTv.setOnClickListener(mOnClickListener);
        loopTipsTv.setText(singleLoop ? R.string.single_loop_tips : R.string.all_loop_tips);

        downloadThisSongBtn = (ImageView) mMoreToolsDlg.findViewById(R.id.offline_icon);
        downloadThisSongBtn.setColorFilter(currentColor == 0 ? Color.parseColor(DEFAULT_BG_COLOR) : currentColor);
        downloadThisSongBtn.setOnClickListener(mOnClickListener);
        updateDownloadBtnStatus(currentDownloadStatus);

        downloadTipsTv = (TextView) mMoreToolsDlg.findViewById(R.id.download_btn_tips);
        downloadTipsTv.setOnClickListener(mOnClickListener);
        downloadTipsTv.setText(currentDownloadStatus == 3 ? R.string.download_success_tips : R.string.download_tips);

        childrenLockIv = (ImageView) mMoreToolsDlg.findViewById(R.id.children_lock);
        childrenLockIv.setColorFilter(currentColor == 0 ? Color.parseColor(DEFAULT_BG_COLOR) : currentColor);
        childrenLockIv.setOnClickListener(mOnClickListener);
        childrenTipsTv = (TextView) mMoreToolsDlg.findViewById(R.id.children_lock_btn_tips);
        childrenTipsTv.setOnClickListener(mOnClickListener);


        mShareThisSong = (ImageView) mMoreToolsDlg.findViewById(R.id.share_this_song);
        mShareThisSong.setColorFilter(currentColor == 0 ? Color.parseColor(DEFAULT_BG_COLOR) : currentColor);
        mShareThisSong.setOnClickListener(mOnClickListener);

        shareTipsTv = (TextView) mMoreToolsDlg.findViewById(R.id.share_btn_tips);
        shareTipsTv.setOnClickListener(mOnClickListener);

        mAudioTimeCtrlIcon = (ImageView) mMoreToolsDlg.findViewById(R.id.audio_limit_control_iv);
        mAudioTimeCtrlText = (TextView) mMoreToolsDlg.findViewById(R.id.audio_limit_control_tv);
        mAudioTimeLeftText = (TextView) mMoreToolsDlg.findViewById(R.id.audio_limit_control_tips);
        mAudioTimeCtrlSwitch = (SwitchButton) mMoreToolsDlg.findViewById(R.id.audio_time_control_switch);

        mAudioTimeCtrlIcon.setColorFilter(currentColor == 0 ? Color.parseColor(DEFAULT_BG_COLOR) : currentColor);
        mAudioTimeCtrlText.setText(String.valueOf(ListenTimeControl.getInstance().getCtrlTime()));
        mAudioTimeCtrlText.setTextColor(currentColor == 0 ? Color.parseColor(DEFAULT_BG_COLOR) : currentColor);

        // The switch state is set before the listener is attached, so this setup does not trigger
        // the change callback.
        mAudioTimeCtrlSwitch.setCheckedImmediately(ListenTimeControl.getInstance().refreshRunning());

        // Changes the control only when the new state differs from ListenTimeControl's, then
        // refreshes the indicator and closes the dialog 500 ms later.
        mAudioTimeCtrlSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    if (!ListenTimeControl.getInstance().refreshRunning()) {
                        ListenTimeControl.getInstance().setTimeControlOn(true);
                        updateAudioLimitTime();
                    }
                } else {
                    if (ListenTimeControl.getInstance().refreshRunning()) {
                        ListenTimeControl.getInstance().setTimeControlOn(false);
                        updateAudioLimitTime();
                    }
                }
                updateMoreToolsBtn();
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
        mAudioTimeCtrlIcon.setOnClickListener(mOnClickListener);
        mAudioTimeCtrlText.setOnClickListener(mOnClickListener);
        updateAudioLimitTime();
        mHandler.post(mGetTimeLimitInfo);
        mMoreToolsDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mHandler.removeCallbacks(mGetTimeLimitInfo);
            }
        });
        try {
            mMoreToolsDlg.show();
        } catch (Exception e) {
        }
    }

    /**
     * Remaining minutes are rounded up: 61 s shows 2, 60 s shows 1, and 0 s shows the disabled
     * text. When the control is off, the text shows disabled and the switch is unchecked. Both
     * views may be null before the dialog first opens.
     */
    private void updateAudioLimitTime() {
        ListenTimeControl control = ListenTimeControl.getInstance();
        int remainSeconds = control.getRemainingSeconds();

        if (control.refreshRunning()) {
            if (mAudioTimeLeftText != null) {
                if (remainSeconds > 0) {
                    mAudioTimeLeftText.setText(getString(R.string.audio_limit_time_control,
                            (int) Math.ceil(control.getRemainingSeconds() / 60.0)));
                } else {
                    mAudioTimeLeftText.setText(R.string.audio_limit_time_control_disabled);
                }
            }
        } else {
            if (mAudioTimeLeftText != null) {
                mAudioTimeLeftText.setText(R.string.audio_limit_time_control_disabled);
            }
            if (mAudioTimeCtrlSwitch != null) {
                mAudioTimeCtrlSwitch.setChecked(false);
            }
        }
    }

    private ImageView mShareThisSong;

    /**
     * Download status from the presenter: 0 shows the download icon and 3 the done icon and
     * success tip.
     */
    private int currentDownloadStatus;
    private TextView downloadTipsTv;
    private ImageView downloadThisSongBtn;
    private TextView loopTipsTv;
    private TextView childrenTipsTv;
    private TextView shareTipsTv;
    private TextView childrenUnlockTv;
    private ImageView childrenLockIv;
    private ImageView mAudioTimeCtrlIcon;
    private TextView mAudioTimeCtrlText;
    private TextView mAudioTimeLeftText;
    private SwitchButton mAudioTimeCtrlSwitch;

    // 检查当前时间限制
    private Runnable mGetTimeLimitInfo;

    /**
     * Together with a non-empty mRid, this makes onPlayComplete exit the activity after a
     * non-looping track.
     */
    private boolean mHasModel;

    /**
     * When true, onPlayComplete does not exit after a single model track finishes.
     */
    private boolean mIsLoop;

    /**
     * Read from the roadmap_listen extra. When set, onCreateView does not restore the last
     * channel.
     */
    private boolean mFromRoadMap;

    private boolean mHardwareAccelerated;

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromuser) {
        long new_pos = mDuration * progress / 1000;
        String time = StringUtils.formatDuration(new_pos);
        if (mCurrentTimeTv != null) {
            mCurrentTimeTv.setText(time);
        }
        if (mPresenter != null) {
            mPresenter.onProgressChangedUpdateLyric((int) new_pos);
        }
    }


    /**
     * Duration in ms from the last progress update. onPlayPrepared sets it to 0 when the time
     * limit has run out.
     */
    private int mDuration;

    /**
     * Skipped while dragging. With a positive duration the position becomes thousandths using long
     * maths, for example 30000 of 120000 gives 250. A duration of 0 leaves the seek bar unchanged
     * but still updates mDuration and the labels.
     */
    private void setProgress(int realPos, int duration) {
        if (!mDragging) {
            if (mSeekBar != null && duration > 0) {
                long pos = 1000L * realPos / duration;
                mSeekBar.setProgress((int) pos);
                mSeekBar.setMax(1000);
            }
            mDuration = duration;
            mTotalTimeTv.setText(StringUtils.formatDuration(duration));
            mCurrentTimeTv.setText(StringUtils.formatDuration(realPos));

        }
    }

    /**
     * True before any progress with a positive duration has arrived, or after onPlayPrepared set
     * mDuration to 0 for the time limit.
     */
    public boolean isStartOfSong() {
        return mDuration == 0;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        mDragging = true;
        if (mCurrentTimeTv != null) {
            mCurrentTimeTv.setText("");
            mCurrentTimeTv.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        int pos = seekBar.getProgress();
        int realAudioPos = mDuration * pos / 1000;
        mPresenter.seekTo(realAudioPos);
        mDragging = false;
    }

    /**
     * Holds the fragment weakly, so queued messages do not keep it alive. It overrides
     * dispatchMessage, so Runnables posted here arrive with what 0, run through the default
     * branch, and are skipped like messages once the fragment has been collected.
     */
    static class MessageHandler extends Handler {
        private WeakReference<AudioFragment> fragmentRef;

        public MessageHandler(AudioFragment fragment) {
            fragmentRef = new WeakReference<AudioFragment>(fragment);
        }

        @Override
        public void dispatchMessage(Message msg) {
            if (fragmentRef.get() != null) {
                switch (msg.what) {
                    case REFRESH_PROGRESS:
                        int current = msg.arg1;
                        int dur = msg.arg2;
                        fragmentRef.get().setProgress(current, dur); // 更新播放时间
                        break;
                    case DISMISS_DIALOG:
                        if (fragmentRef.get().dialog != null && fragmentRef.get().dialog.isShowing()) {
                            fragmentRef.get().dialog.dismiss();
                        }
                        break;
                    case SHOW_PROGRESS_DIALOG:
                        if (fragmentRef.get().progressBar != null) {
                            fragmentRef.get().progressBar.setVisibility(View.VISIBLE);
                        }
                        break;
                    case DISMISS_PROGRESS_DIALOG:
                        if (fragmentRef.get().progressBar != null) {
                            fragmentRef.get().progressBar.setVisibility(View.GONE);
                        }
                        break;
                    // Pauses and switches the control off only when isStartOfSong is true. In
                    // every case it refreshes the indicator and the remaining-time text.
                    case AUDIO_LIMIT_TIME_REACHED:
                        if (fragmentRef.get().mPresenter != null) {
                            if (fragmentRef.get().isStartOfSong()) {
                                fragmentRef.get().mPresenter.pausePlay();
                                ListenTimeControl.getInstance().setTimeControlOn(false);
                            }

                            fragmentRef.get().updateMoreToolsBtn();
                            fragmentRef.get().updateAudioLimitTime();
                        }
                        break;
                    case SHOW_AUDIO_CHANNEL:
                        if (fragmentRef.get() != null) {
                            if (fragmentRef.get().mPresenter != null) {
                                fragmentRef.get().mPresenter.doChannelSelect();
                            }
                        }
                        break;
                    // Pauses only while the host reports the channel list fragment as showing.
                    case PAUSE_AUDIO_PLAY:
                        if (fragmentRef.get() != null) {
                            if (fragmentRef.get().mPresenter != null) {
                                AudioActivity audioActivity = (AudioActivity) fragmentRef.get().getActivity();
                                if (audioActivity != null) {
                                    boolean isAudioChannelShowing = audioActivity.isAudioChannelListFragmentShowing();
                                    if (isAudioChannelShowing) {
                                        fragmentRef.get().mPresenter.pausePlay();
                                    }
                                }
                            }
                        }
                        break;
                    default:
                        super.dispatchMessage(msg);
                        break;
                }
            }
        }
    }

    /**
     * Countdown value. The unlock touch sets it to 3 and CountDownRunnable lowers it once per
     * tick.
     */
    private int currentCounter;
    private CountDownRunnable countDownRunnable;

    /**
     * Refreshes the remaining time and indicator, then schedules itself again 20 * 1000 ms later
     * until the dialog's dismiss listener removes it or the fragment is collected.
     */
    static class TimeLimitRunnable implements Runnable {

        WeakReference<AudioFragment> fragmentRef;

        TimeLimitRunnable(AudioFragment audioFragment) {
            fragmentRef = new WeakReference<AudioFragment>(audioFragment);
        }

        @Override
        public void run() {
            AudioFragment fragment = fragmentRef.get();
            if (fragment != null) {
                fragment.updateAudioLimitTime();
                fragment.updateMoreToolsBtn();
                fragment.mHandler.postDelayed(this, 20 * 1000);
            }
        }
    }

    /**
     * Each tick lowers the counter and shows it. Starting from 3: after 1 s it shows 2, after 2 s
     * it shows 1, and after 3 s it reaches 0, hides the switcher and stops scheduling. That last
     * tick coincides with the 3000 ms lock toggle.
     */
    static class CountDownRunnable implements Runnable {
        private WeakReference<AudioFragment> fragmentRef;

        public CountDownRunnable(AudioFragment activity) {
            fragmentRef = new WeakReference<AudioFragment>(activity);
        }

        @Override
        public void run() {
            if (fragmentRef.get() != null) {
                fragmentRef.get().currentCounter--;
                fragmentRef.get().mCountDownSwitcher.setVisibility(fragmentRef.get().currentCounter == 0 ? View.GONE : View.VISIBLE);
                if (fragmentRef.get().currentCounter >= 1) {
                    fragmentRef.get().mCountDownSwitcher.setText("" + fragmentRef.get().currentCounter);
                    fragmentRef.get().mHandler.postDelayed(fragmentRef.get().countDownRunnable, UNLOCK_TICK_TIME);
                }
            }
        }
    }

    /**
     * One listener for the screen buttons and the more-tools dialog views, chosen by view id.
     * Dialog actions dismiss the dialog after acting.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.audio_top_back_btn:
                    mActivity.onBackPressed();
                    break;
                case R.id.nav_menu:
                    setHasClickedListTip();
                    reportStationListViewAmplitude();
                    mChannelName.setEnabled(false);
                    mPresenter.doChannelSelect();
                    break;
                case R.id.audio_play_btn:
                    if (!checkNetworkAndChannelLogic()) {
                        SystemMsgService.show("网络不可用");
                        enableButtons(true);
                    } else {
                        // Outside practise, ListenTimeControl is paused or resumed to match the
                        // play state before the presenter toggles playback, so limited time counts
                        // only while audio plays.
                        if (!isFromPractise) {
                            if (isPaused) {
                                ListenTimeControl.getInstance().resume();
                            } else {
                                ListenTimeControl.getInstance().pause();
                            }
                        }
                        mPresenter.onPlay();
                    }
                    break;
                case R.id.audio_next_btn:
                    // Collapses expanded lyrics before changing track, so the cover and title are
                    // visible for the slide.
                    if (isAdded()) {
                        toggleLyricFullScreen(false);
                    }
                    onPlayNext();
                    break;
                case R.id.audio_pre_btn:
                    if (isAdded()) {
                        toggleLyricFullScreen(false);
                    }
                    onPlayPrev();
                    break;
                case R.id.love_this_song:
                    mPresenter.clickFavThisSong();
                    break;
                case R.id.loop_btn:
                case R.id.loop_btn_tips:
                    mPresenter.changeLoopStrategy();
                    break;
                // Counts the lock in two analytics systems, toggles it and closes the tools
                // dialog.
                case R.id.children_lock:
                case R.id.children_lock_btn_tips: {
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("Type", "Audio");
                    MobclickAgent.onEvent(AppContext.getContext(), "Lock", map);

                    AnalyticsTracker.getInstance().trackEvent("Listen Child Lock");
                    toggleChildrenLock();
                    if (mMoreToolsDlg != null) {
                        mMoreToolsDlg.dismiss();
                    }
                }
                break;
                case R.id.more_tools:
                    showMoreToolsDlg();
                    break;
                case R.id.offline_icon:
                case R.id.download_btn_tips:
                    checkNetworkWhileClickDownload();
                    if (mMoreToolsDlg != null) {
                        mMoreToolsDlg.dismiss();
                    }
                    break;
                case R.id.share_this_song:
                case R.id.share_btn_tips:
                    mPresenter.doShareThisSong();
                    if (mMoreToolsDlg != null) {
                        mMoreToolsDlg.dismiss();
                    }
                    break;
                // Toggles between compact and expanded lyrics. The presenter is told only when
                // expanding.
                case R.id.click_to_show_more_lyrics: {
                    if (isAdded()) {
                        isLyricsShowMore = !isLyricsShowMore;
                        showMoreLyricsIv.setImageResource(isLyricsShowMore ?
                                R.drawable.control_btn_cd : R.drawable.control_btn_lyric);
                        toggleLyricFullScreen(isLyricsShowMore);
                        if (isLyricsShowMore) {
                            mPresenter.toggleLyricFullScreen();
                        }
                    }
                }
                break;
                // Arrays.binarySearch needs TIME_OPTIONS sorted in ascending order and returns a
                // negative index when the current time is not among them. An existing wheel
                // fragment keeps its own config, but its callback is replaced here. Confirm stores
                // the chosen option and switches the control on.
                case R.id.audio_limit_control_iv:
                case R.id.audio_limit_control_tv:
                case R.id.audio_limit_control_tips: {
                    WheelDialogFragment timeCtlFragment = WheelDialogFragment.findFragment(getFragmentManager());
                    final ListenTimeControl controller = ListenTimeControl.getInstance();
                    int currentSelectedTimeControlIdx = Arrays.binarySearch(ListenTimeControl.TIME_OPTIONS, controller.getCtrlTime());
                    if (timeCtlFragment == null) {
                        WheelDialogFragment.WheelDialogConfig config = new WheelDialogFragment.WheelDialogConfig()
                                .setDataSource(Arrays.asList(ListenTimeControl.TIME_LABELS))
                                .setGravity(Gravity.CENTER)
                                .setHasButtons(true)
                                .setSelectIndex(currentSelectedTimeControlIdx)
                                .setTitle(getString(R.string.audio_limit_time_control_title))
                                .setShowTopTitles(true);
                        timeCtlFragment = WheelDialogFragment.getOrCreate(getFragmentManager(), config);
                    }
                    timeCtlFragment.setCallback(new WheelDialogFragment.WheelDialogCallback() {
                        @Override
                        public void onConfirm(int selected) {
                            controller.setCtrlTime(ListenTimeControl.TIME_OPTIONS[selected]);
                            controller.setTimeControlOn(true);
                            updateMoreToolsBtn();
                        }

                        @Override
                        public void onDismiss2() {

                        }

                        @Override
                        public void onCancel2() {
                        }
                    });
                    timeCtlFragment.show(getFragmentManager());

                    if (mMoreToolsDlg != null) {
                        mMoreToolsDlg.dismiss();
                    }
                }
            }
        }
    };

    public void pausePlay() {
        getPresenter().pausePlay();
    }

    public void resumePlay() {
        getPresenter().resumePlay();
    }

    /**
     * True when a single resource is playing (non-empty mRid) and the has_model extra was set.
     */
    public boolean isNotModelLesson() {
        return !TextUtils.isEmpty(mRid) && mHasModel;
    }

    private Dialog mDialog;

    private ImageView showMoreLyricsIv;
    private boolean isLyricsShowMore = false;//默认歌词只是一行

    /**
     * Read when the fragment is constructed. The parked positions are exactly plus and minus this
     * value, and isCurrentViewVisible compares against them exactly.
     */
    int screenWidth = SystemUtils.getScreenWidth();

    /**
     * Read from the from_practise extra in onCreateView before initUI uses it to hide the channel
     * controls.
     */
    boolean isFromPractise;
}
