/*
 * Shows the detail and purchase page for an interactive lesson. It inflates a fixed layout and
 * asks the presenter for the goods detail of its item ID once the view exists. fillView renders
 * that detail into a title header, a trailer video or picture carousel, and content sections in
 * the bottom container. Video playback runs through the presenter, while this fragment manages the
 * surface, the play/pause/refresh button, the loading spinner and the cover image; FragmentHandler
 * times button hiding, scrolling and the first-play flag. Purchases go through one lazily built
 * PayDialog whose results are passed up to InteractLessonDetailActivity, and analytics events mark
 * page view, purchase click, and trailer start and end.
 */
package com.alvetro.niuwa.module.interact.course.detail;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alvetro.niuwa.MyApplication;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.base.BaseMvpFragment;
import com.alvetro.niuwa.common.util.CrashReporter;
import com.alvetro.niuwa.common.util.DensityUtil;
import com.alvetro.niuwa.common.util.NetworkUtil;
import com.alvetro.niuwa.common.util.PrefsUtils;
import com.alvetro.niuwa.common.util.SystemUtils;
import com.alvetro.niuwa.common.util.xutils.CollectionUtils;
import com.alvetro.niuwa.common.widget.CourseDetailPicLooperView;
import com.alvetro.niuwa.common.widget.NoWifiNotifyDialog;
import com.alvetro.niuwa.common.widget.circleprogressbar.CircleProgressBar;
import com.alvetro.niuwa.logic.analytics.AnalyticsTracker;
import com.alvetro.niuwa.logic.display.ImageOptionsProvider;
import com.alvetro.niuwa.logic.image.AsyncTask;
import com.alvetro.niuwa.logic.login.UserInfoManager;
import com.alvetro.niuwa.logic.network.json.GoodsDetailTemplete;
import com.alvetro.niuwa.logic.network.json.PingPPPayResult;
import com.alvetro.niuwa.logic.share.WebUrls;
import com.alvetro.niuwa.module.interact.course.detail.view.DescTitleView;
import com.alvetro.niuwa.module.interact.course.detail.view.DialogView;
import com.alvetro.niuwa.module.interact.course.detail.view.GridAlphabetView;
import com.alvetro.niuwa.module.interact.course.detail.view.GridWordView;
import com.alvetro.niuwa.module.interact.course.detail.view.SentenceView;
import com.alvetro.niuwa.module.interact.course.detail.view.SongView;
import com.alvetro.niuwa.module.interact.course.detail.view.TeacherDescView;
import com.alvetro.niuwa.module.pingplusplus.PayDialog;
import com.alvetro.niuwa.module.webview.InternalWebActivity;
import com.alvetro.niuwa.services.SystemMsgService;
import com.alvetro.niuwa.watchers.ScreenStateWatcher;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class InteractLessonDetailFragment extends
        BaseMvpFragment<InteractLessonDetailFragmentPresenter, InteractLessonDetailFragmentUI> implements
        SurfaceHolder.Callback, View.OnClickListener, NoWifiNotifyDialog.ActionCallback,
        InteractLessonDetailFragmentUI, PayDialog.CallBack, PayDialog.onPayClickListenr,
        ScreenStateWatcher.ScreenStateListener {
    /**
     * Tag looked up by findOrCreateFragment; the canonical class name keeps it distinct from other
     * fragments' tags.
     */
    public static final String FRAGMENT_TAG = InteractLessonDetailFragment.class
            .getCanonicalName();
    public static String TAG = InteractLessonDetailFragment.class.getSimpleName();
    /**
     * Message codes handled by FragmentHandler: hide the play/pause button, scroll to the top, and
     * clear the first-play flag.
     */
    public static final int MSG_HIDE_PLAY_PAUSE_BTN = 0x1001;
    public static final int MSG_SCROLL_VIEW = 0x1002;
    public static final int MSG_SET_BTN_VALUE = 0x1003;

    private String mItemID;
    private String mCourseId;
    private ScrollView mScrollView;
    private LinearLayout mBottomContainer;
    private GoodsDetailTemplete mGoodsDetailTemplete;
    private ScreenStateWatcher mScreenStateWatcher;

    private RelativeLayout mTopContainer;
    private FrameLayout mVideoContainer;
    private RelativeLayout mHeadContainer;
    private ImageView mIcon;
    private TextView mTitle;
    private TextView mDetailDesc;
    private TextView mPrice;
    private TextView mOriginPrice;
    private TextView mDone;
    private TextView mBuyRightNow;
    private SurfaceView mSurfaceView;
    private ImageView mVideoPlayPause;
    private CircleProgressBar mCircleProgressBar;
    /**
     * Built once on the first purchase tap and reused afterwards, so its amount and item ID are
     * the ones known at that first tap.
     */
    private PayDialog mPayDialog;
    /**
     * True until a prepared video has been visible for one second; while true, a play tap loads
     * the data source instead of toggling playback. surfaceDestroyed sets it back to true.
     */
    private boolean mIsFirstClickPlayBtn = true;
    private SurfaceHolder mSurfaceHolder;
    /**
     * Created lazily by getNetWorkNotifyDialog, with this fragment as its confirm/cancel callback.
     */
    private NoWifiNotifyDialog mNetWorkNotifyDialog;

    /**
     * Trailer URL and cover image URL, both taken from the detail's intro section in fillView;
     * they stay null until then.
     */
    private String mVideoUrl;
    private String mSurfaceBg;
    /**
     * True between onResume and onStop; onPrepared only schedules the first-play flag reset while
     * this is set.
     */
    private boolean mIsVisible;
    private View mRootView;
    private TextView mAssistBuy;
    private TextView mAssist;
    private View mAssistContainer;
    /**
     * Created in onCreate, so every method that posts or removes messages assumes onCreate has
     * already run.
     */
    private FragmentHandler mCustomHandler;

    /**
     * Returns the instance already registered under FRAGMENT_TAG, or a new one with no arguments
     * and not yet added to the manager. The caller must supply COURSE_ID and ITEM_ID arguments
     * before onCreate, or both IDs stay null.
     */
    public static InteractLessonDetailFragment findOrCreateFragment(FragmentManager fragmentManager) {
        InteractLessonDetailFragment fragment = (InteractLessonDetailFragment) fragmentManager
                .findFragmentByTag(FRAGMENT_TAG);
        if (fragment == null) {
            fragment = new InteractLessonDetailFragment();
        }
        return fragment;
    }

    @Override
    protected InteractLessonDetailFragmentPresenter createPresenter() {
        return new InteractLessonDetailFragmentPresenter();
    }

    @Override
    protected InteractLessonDetailFragmentUI getUi() {
        return this;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleArguments();
        mCustomHandler = new FragmentHandler(this);
    }

    /**
     * Reads the course and item IDs once; with no argument bundle both remain null, and the detail
     * request and analytics then carry null.
     */
    private void handleArguments() {
        Bundle args = getArguments();
        if (args != null) {
            mCourseId = args.getString("COURSE_ID");
            mItemID = args.getString("ITEM_ID");
        }

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        // The root view is built here so that onViewCreated and later callbacks can rely on every
        // cached child view being set.
        initView(inflater);
        return mRootView;
    }

    /**
     * Sends the page-view event. The Assist flag is true only when a detail has been received and
     * it carries an assist block, so it reports which purchase UI fillView is about to show.
     */
    private void reportAmplitude() {
        Map<String, Object> eventProperties = new HashMap<>();
        eventProperties.put("ID", mItemID);
        eventProperties.put("Type", "interaction");
        eventProperties.put("Assist", mGoodsDetailTemplete != null && mGoodsDetailTemplete.data.assist != null);
        AnalyticsTracker.getInstance().trackEvent("Item Purchase View", eventProperties);
    }

    private void initView(LayoutInflater inflater) {
        // Inflated without a parent, so the container's layout params are not applied to the root.
        mRootView = inflater.inflate(R.layout.fragment_interact_lesson_detail, null);
        mScrollView = (ScrollView) mRootView.findViewById(R.id.scroll_view);
        mTopContainer = (RelativeLayout) mRootView.findViewById(R.id.top_container);
        mHeadContainer = (RelativeLayout) mRootView.findViewById(R.id.header_container);
        mVideoContainer = (FrameLayout) mRootView.findViewById(R.id.video_parent_container);
        mVideoPlayPause = (ImageView) mRootView.findViewById(R.id.video_play_pause_btn);
        mVideoPlayPause.setOnClickListener(this);
        // The button and spinner start hidden; the button appears once the cover image loads or
        // playback is paused or finished.
        mVideoPlayPause.setVisibility(View.GONE);
        mCircleProgressBar = (CircleProgressBar) mRootView.findViewById(R.id.loading_progress);
        mCircleProgressBar.setVisibility(View.GONE);
        mIcon = (ImageView) mRootView.findViewById(R.id.icon);
        mTitle = (TextView) mRootView.findViewById(R.id.title);
        mDetailDesc = (TextView) mRootView.findViewById(R.id.detail_desc);
        mPrice = (TextView) mRootView.findViewById(R.id.price);
        mOriginPrice = (TextView) mRootView.findViewById(R.id.originPrice);
        mDone = (TextView) mRootView.findViewById(R.id.done);
        mBuyRightNow = (TextView) mRootView.findViewById(R.id.buyRightNow);
        mBuyRightNow.setOnClickListener(this);
        mBottomContainer = (LinearLayout) mRootView.findViewById(R.id.bottom_container);
        mSurfaceView = (SurfaceView) mRootView.findViewById(R.id.video_surface);
        mSurfaceView.setOnClickListener(this);
        // Both the surface and its overlay button get the same 16:9 box, so the button covers
        // exactly the video area.
        relayoutView(mSurfaceView);
        relayoutView(mVideoPlayPause);
        mSurfaceHolder = mSurfaceView.getHolder();
        // Registering here routes surface creation and destruction to surfaceCreated and
        // surfaceDestroyed, which hand the holder to the presenter and release it.
        mSurfaceHolder.addCallback(this);

        mAssistContainer = mRootView.findViewById(R.id.assist_container);
        mAssist = (TextView) mRootView.findViewById(R.id.assist);
        // The assist link and assist buy button only become visible when fillView finds an assist
        // block; otherwise the single buy button is used.
        mAssist.setOnClickListener(this);
        mAssistBuy = (TextView) mRootView.findViewById(R.id.assist_buy);
        mAssistBuy.setOnClickListener(this);
    }

    // Full screen width at a 16:9 aspect ratio
    private void relayoutView(View view) {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        lp.width = SystemUtils.getScreenWidth();
        // Integer arithmetic truncates: a 1080 px wide screen gives 1080 * 9 / 16 = 9720 / 16 =
        // 607 px height.
        lp.height = lp.width * 9 / 16;
        view.setLayoutParams(lp);
    }

    /**
     * The detail request waits until the view hierarchy exists, because rendering the detail
     * writes into the views cached by initView.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Requests the detail with the item ID from the arguments.
        getPresenter().requestGoodsDetail(mItemID);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both purchase buttons share one path: a playing trailer is paused first so it does
            // not keep running behind the pay dialog.
            case R.id.buyRightNow:
            case R.id.assist_buy:
                if (getPresenter().isVideoPlaying()) {
                    pauseVideo();
                }
                showPayPage();
                break;
            case R.id.video_play_pause_btn:
                // With the preference unset, the warning check is on by default. With it off,
                // playback starts on any network without asking.
                boolean enableNotify = PrefsUtils.getBoolean(
                        "NONE_WIFI_NOTIFY_ENABLE", true);
                if (enableNotify) {
                    int t = NetworkUtil.getNetworkType(getContext());
                    // 1 is the wifi network type
                    if (t == 1) {
                        clickVideoPlayPauseBtn();
                    } else {
                        // The static flag holds the answer from the last warning dialog for the
                        // rest of the process, so a user who confirmed once is not asked again.
                        if (MyApplication.VideoDetailPageNoneWifiEnable) {
                            clickVideoPlayPauseBtn();
                        } else {
                            getNetWorkNotifyDialog().show();
                        }
                    }
                } else {
                    clickVideoPlayPauseBtn();
                }
                break;
            case R.id.video_surface:
                // A tap on the video while the overlay button is hidden pauses playback; when the
                // button is already showing, the tap does nothing and the button handles its own
                // taps.
                if (!isVideoPlayPauseVisible()) {
                    pauseVideo();
                }
                break;
            case R.id.assist:
                goAssist();
                break;
            default:
                break;
        }
    }

    /**
     * Opens the friend-assist web page for the current user, chosen baby and course. For example,
     * user "u1", baby "b2" and course "c3" fill the query as uid=u1&bid=b2&courseid=c3; a null
     * course ID is formatted as the text "null".
     */
    private void goAssist() {
        AnalyticsTracker.getInstance().trackEvent("SearchAssist Click");

        Intent intent = new Intent(getActivity(), InternalWebActivity.class);
        String baseUrl = WebUrls.baseUrl + "friend-cutoff.html?uid=%s&bid=%s&courseid=%s";
        String url = String.format(baseUrl, UserInfoManager.getInstance().getUserId(), UserInfoManager
                .getInstance()
                .getChosenBabyId(), mCourseId);
        intent.putExtra("key_url", url);
        startActivity(intent);
        // The view event is sent right after startActivity returns, independently of when the web
        // page finishes loading.
        AnalyticsTracker.getInstance().trackEvent("SearchAssist View");
    }

    /**
     * Removes the cover image set as the surface background so it no longer sits over the video.
     * The first tap, or the first after the surface was recreated, loads the source; later taps
     * toggle playback.
     */
    public void clickVideoPlayPauseBtn() {
        mSurfaceView.setBackgroundDrawable(null);
        if (mIsFirstClickPlayBtn) {
            reportPlayStartAmplitude();
            setVideoDataSource();
        } else {
            resumeOrPauseVideo();
        }
    }

    private void reportPlayStartAmplitude() {
        Map<String, Object> eventProperties = new HashMap<>();
        eventProperties.put("ID", mItemID);
        AnalyticsTracker.getInstance().trackEvent("Interactive Trailer Start", eventProperties);
    }

    /**
     * Shows the pause icon in advance but keeps the button hidden while the presenter loads the
     * URL; the null URL case before fillView is passed through unchanged.
     */
    public void setVideoDataSource() {
        mVideoPlayPause.setImageResource(R.drawable.btn_pause_type2);
        mVideoPlayPause.setVisibility(View.GONE);
        getPresenter().setDataSource(mVideoUrl);
    }

    public NoWifiNotifyDialog getNetWorkNotifyDialog() {
        if (mNetWorkNotifyDialog == null) {
            mNetWorkNotifyDialog = new NoWifiNotifyDialog(getContext());
            mNetWorkNotifyDialog.setActionCallback(this);
        }
        return mNetWorkNotifyDialog;
    }

    /**
     * The choice rests on the presenter's playing state, not on the button icon. After completion
     * the refresh icon is showing but nothing is playing, so a tap replays.
     */
    private void resumeOrPauseVideo() {
        if (!getPresenter().isVideoPlaying()) {
            mVideoPlayPause.setImageResource(R.drawable.btn_pause_type2);
            playVideo();
            mVideoPlayPause.setVisibility(View.GONE);
        } else {
            pauseVideo();
        }
    }

    private boolean isVideoPlayPauseVisible() {
        return mVideoPlayPause.getVisibility() == View.VISIBLE;
    }

    /**
     * Skipped entirely while the loading spinner shows, so a tap during buffering neither pauses
     * nor shows the play icon. Any pending auto-hide is cancelled so the play button stays visible
     * while paused.
     */
    @Override
    public void pauseVideo() {
        if (!isLoadingProgressShowing()) {
            mVideoPlayPause.setImageResource(R.drawable.btn_play_type2);
            mVideoPlayPause.setVisibility(View.VISIBLE);
            if (mCustomHandler.hasMessages(MSG_HIDE_PLAY_PAUSE_BTN)) {
                mCustomHandler.removeMessages(MSG_HIDE_PLAY_PAUSE_BTN);
            }
            getPresenter().pauseVideo();
        }
    }

    /**
     * Null-checked because the view may not exist when the presenter calls in.
     */
    @Override
    public void hideVideoBg() {
        if (mSurfaceView != null) {
            mSurfaceView.setBackgroundDrawable(null);
        }
    }

    private void playVideo() {
        getPresenter().playVideo();
    }

    /**
     * The dialog gets the detail's shouldpay amount, or an empty string when no detail or amount
     * has arrived yet. Since the dialog is cached, an amount that arrives later is not applied to
     * an already built dialog.
     */
    private void showPayPage() {
        try {
            if (mPayDialog == null) {
                String shouldpay = "";
                if (mGoodsDetailTemplete != null && mGoodsDetailTemplete.data != null && !TextUtils
                        .isEmpty(mGoodsDetailTemplete.data.shouldpay)) {
                    shouldpay = mGoodsDetailTemplete.data.shouldpay;
                }
                mPayDialog = new PayDialog(getActivity(), shouldpay, mItemID,
                        "REQUEST_CHARGE_USE_GET");
                mPayDialog.setOnPayClickListener(this);
                mPayDialog.setCallBack(this);
            }
            mPayDialog.show();
        } catch (Exception exp) {

        }
    }

    /**
     * The methods from here down forward to the pay dialog and do nothing when it has never been
     * opened.
     */
    public void hidePayPage() {
        if (mPayDialog != null) {
            mPayDialog.dismiss();
        }
    }

    public void enablePayDialogBtn() {
        if (mPayDialog != null) {
            mPayDialog.enablePayBtn();
        }
    }

    public void updateOrderNoStatusToServer() {
        if (mPayDialog != null) {
            mPayDialog.reportOrderNoStatusToServer();
        }
    }

    public void requestOrderResultWithNoRetry() {
        if (mPayDialog != null) {
            mPayDialog.requestOrderResultWithNoRetry();
        }
    }

    /**
     * isShown also requires every ancestor to be visible, so a spinner inside a hidden container
     * counts as not showing.
     */
    public boolean isLoadingProgressShowing() {
        return mCircleProgressBar != null && mCircleProgressBar.isShown();
    }

    /**
     * Only acts when hosted by InteractLessonDetailActivity, which gets the timeout after the pay
     * button is re-enabled and the dialog dismissed; under any other host the dialog stays as it
     * is.
     */
    @Override
    public void onReceivedPayResultTimeout() {
        if (getActivity() instanceof InteractLessonDetailActivity) {
            mPayDialog.enablePayBtn();
            mPayDialog.dismiss();
            InteractLessonDetailActivity interactLessonDetailActivity = (InteractLessonDetailActivity) getActivity();
            interactLessonDetailActivity.onReceivedPayResultTimeout();
        }
    }

    /**
     * Passes the payment data, amount and channel to the host activity; the item ID and order ID
     * received here are not forwarded.
     */
    @Override
    public void onReceivedPayResult(PingPPPayResult.Data data, String payAmount, String itemId, String
            channel, String orderId) {
        if (getActivity() instanceof InteractLessonDetailActivity) {
            mPayDialog.enablePayBtn();
            mPayDialog.dismiss();
            InteractLessonDetailActivity interactLessonDetailActivity = (InteractLessonDetailActivity) getActivity();
            interactLessonDetailActivity.onReceivedPayResult(data, payAmount, channel);
        }
    }

    /**
     * Renders one detail into the views cached by initView. Sections are appended to the bottom
     * container in a fixed order: alphabet, dialog, song, words, sentence, poster, then teacher.
     * Views are only added, never cleared, so a second call appends a second copy of every
     * section.
     */
    @Override
    public void fillView(GoodsDetailTemplete goodsDetailTemplete) {
        try {
            mGoodsDetailTemplete = goodsDetailTemplete;
            // The page-view event is sent after the detail is stored, so its Assist flag reflects
            // this detail.
            reportAmplitude();
            GoodsDetailTemplete.Intro intro = goodsDetailTemplete.data.intro;
            mVideoUrl = intro.video;
            mSurfaceBg = intro.image;
            // The cover is fetched here and again in surfaceCreated, whichever comes after the URL
            // is known.
            if (!TextUtils.isEmpty(mSurfaceBg)) {
                new ImageLoadTask(this).execute(mSurfaceBg);
            }
            // With carousel pictures present, the video area is hidden and a 200 dp picture looper
            // is placed in the header instead; the trailer URL is still kept.
            if (!CollectionUtils.isEmpty(intro.pictures)) {
                mVideoContainer.setVisibility(View.GONE);
                CourseDetailPicLooperView picLooperView = new CourseDetailPicLooperView(getActivity());
                picLooperView.setPictures(intro.pictures);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup
                        .LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.height = DensityUtil.dpToPx(200);
                mHeadContainer.addView(picLooperView, params);
            }

            GoodsDetailTemplete.Head head = goodsDetailTemplete.data.head;
            mTitle.setText(head.ttl);
            if (getActivity() instanceof InteractLessonDetailActivity) {
                InteractLessonDetailActivity activity = (InteractLessonDetailActivity) getActivity();
                // The host's top bar shows the same title as the page header, but only under
                // InteractLessonDetailActivity.
                activity.refreshTopBar(head.ttl);
            }
            mDetailDesc.setText(head.desc);
            mPrice.setText(head.price);
            mOriginPrice.setText(head.oriprice);
            // The buyer count is shown with a fixed Chinese suffix, so a count of 25 displays as
            // "25人购买".
            mDone.setText(head.doneusers + "人购买");

            GoodsDetailTemplete.Target target = goodsDetailTemplete.data.target;
            // Each section needs the block and its data; its ttl only decides whether a header is
            // added, and the header text is always the fixed label for that section rather than
            // ttl itself.
            if (target != null && target.hasApphabet()) {
                if (target.alphabet.hasData()) {
                    String title = target.alphabet.ttl;
                    if (!TextUtils.isEmpty(title)) {
                        DescTitleView descTitleView = new DescTitleView(getActivity());
                        descTitleView.mTextDesc.setText("字母");
                        mBottomContainer.addView(descTitleView);
                    }

                    GridAlphabetView view = new GridAlphabetView(getActivity());
                    view.fillView(target.alphabet.data);
                    mBottomContainer.addView(view);
                    View divider = generateDividerLine();
                    mBottomContainer.addView(divider);
                }
            }

            if (target != null && target.hasDialog()) {
                if (target.dialog.hasData()) {
                    String title = target.dialog.ttl;
                    if (!TextUtils.isEmpty(title)) {
                        DescTitleView descTitleView = new DescTitleView(getActivity());
                        descTitleView.mTextDesc.setText("对话");
                        mBottomContainer.addView(descTitleView);
                    }
                    // One DialogView per entry, each showing the question and answer in English
                    // and Chinese.
                    for (int i = 0; i < target.dialog.data.size(); i++) {
                        GoodsDetailTemplete.DialogData v = target.dialog.data.get(i);
                        DialogView dialogView = new DialogView(getActivity());
                        dialogView.mAskEngTxt.setText(v.asken);
                        dialogView.mAskChineseText.setText(v.askcn);
                        dialogView.mAnswerEngTxt.setText(v.ansen);
                        dialogView.mAnserChineseTxt.setText(v.anscn);
                        mBottomContainer.addView(dialogView);
                    }
                    View divider = generateDividerLine();
                    mBottomContainer.addView(divider);
                }
            }

            if (target != null && target.hasSong()) {
                if (target.song.hasData()) {
                    String title = target.song.ttl;
                    if (!TextUtils.isEmpty(title)) {
                        DescTitleView descTitleView = new DescTitleView(getActivity());
                        descTitleView.mTextDesc.setText("歌曲");
                        mBottomContainer.addView(descTitleView);
                    }

                    // One SongView per entry, showing only its English text.
                    for (int i = 0; i < target.song.data.size(); i++) {
                        GoodsDetailTemplete.BaseBean v = target.song.data.get(i);
                        SongView songView = new SongView(getActivity());
                        songView.mSongText.setText(v.en);
                        mBottomContainer.addView(songView);
                    }
                    View divider = generateDividerLine();
                    mBottomContainer.addView(divider);
                }
            }

            if (target != null && target.hasWords()) {
                if (target.words.hasData()) {
                    String title = target.words.ttl;
                    if (!TextUtils.isEmpty(title)) {
                        DescTitleView descTitleView = new DescTitleView(getActivity());
                        descTitleView.mTextDesc.setText("单词");
                        mBottomContainer.addView(descTitleView);
                    }

                    // Words share one grid view, like the alphabet section, instead of one view
                    // per entry.
                    GridWordView view = new GridWordView(getActivity());
                    view.fillView(target.words.data);

                    mBottomContainer.addView(view);
                    View divider = generateDividerLine();
                    mBottomContainer.addView(divider);
                }
            }

            if (target != null && target.hasSentence()) {
                if (target.sentence.hasData()) {
                    String title = target.sentence.ttl;
                    if (!TextUtils.isEmpty(title)) {
                        DescTitleView descTitleView = new DescTitleView(getActivity());
                        descTitleView.mTextDesc.setText("句型");
                        mBottomContainer.addView(descTitleView);
                    }

                    // One SentenceView per entry with its English and Chinese text.
                    for (int i = 0; i < target.sentence.data.size(); i++) {
                        GoodsDetailTemplete.BaseBean v = target.sentence.data.get(i);
                        SentenceView sentenceView = new SentenceView(getActivity());
                        sentenceView.mEngTxt.setText(v.en);
                        sentenceView.mChineseTxt.setText(v.cn);
                        mBottomContainer.addView(sentenceView);
                    }
                    View divider = generateDividerLine();
                    mBottomContainer.addView(divider);
                }
            }

            if (target != null && target.hasPoster()) {
                if (target.poster.hasData()) {
                    String title = target.poster.ttl;
                    if (!TextUtils.isEmpty(title)) {
                        DescTitleView descTitleView = new DescTitleView(getActivity());
                        descTitleView.mTextDesc.setText("图片");
                        mBottomContainer.addView(descTitleView);
                    }

                    for (int i = 0; i < target.poster.data.size(); i++) {
                        GoodsDetailTemplete.PosterData v = target.poster.data.get(i);
                        ImageView imageView = new ImageView(getActivity());
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams
                                .MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        // Each poster is full screen width with its height scaled by its own
                        // ratio: with a 1080 px screen and scale 0.5 the image is 540 px tall. The
                        // (int) cast truncates fractions.
                        params.width = SystemUtils.getScreenWidth();
                        params.height = (int) (SystemUtils.getScreenWidth() * v.scale);
                        imageView.setLayoutParams(params);
                        ImageLoader.getInstance().displayImage(v.url, imageView, ImageOptionsProvider
                                .getInstance().getDefaultOptions());
                        mBottomContainer.addView(imageView);
                    }
                }
            }
            // The teacher card goes last in the bottom container and is skipped when the detail
            // has no teacher.
            GoodsDetailTemplete.Teacher teacher = goodsDetailTemplete.data.teacher;
            if (teacher != null) {
                TeacherDescView teacherDescView = new TeacherDescView(getActivity());
                ImageLoader.getInstance().displayImage(teacher.ava, teacherDescView.mTeacherIcon,
                        ImageOptionsProvider.getInstance().getDefaultOptions());
                teacherDescView.mEngName.setText(teacher.nick);
                teacherDescView.mChineseName.setText(teacher.sub_head);
                teacherDescView.mTeacherDesc.setText(teacher.desc);
                mBottomContainer.addView(teacherDescView);
            }

            // An assist block swaps the single buy button for the assist pair; without one, the
            // single button is shown and the pair hidden. Empty button texts leave the layout's
            // default text in place.
            GoodsDetailTemplete.Assist assist = goodsDetailTemplete.data.assist;
            if (assist != null) {
                mBuyRightNow.setVisibility(View.GONE);
                mAssistContainer.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(assist.assistbutton)) {
                    setSpanText(mAssist, assist.assistbutton);
                }
                if (!TextUtils.isEmpty(assist.buybutton)) {
                    setSpanText(mAssistBuy, assist.buybutton);
                }
            } else {
                mBuyRightNow.setVisibility(View.VISIBLE);
                mAssistContainer.setVisibility(View.GONE);
            }
        } catch (Exception exp) {

        }
    }

    // First line in a small font, the rest in a large one
    private void setSpanText(TextView tv, String text) {
        // Text without a newline is set plainly. For "AB\nCDE", indexOf gives 2, so "AB" (0 to 2)
        // gets 12 dp and "CDE" (3 to 6) gets 18 dp; the newline itself at index 2 carries neither
        // span.
        if (text.indexOf("\n") < 0) {
            tv.setText(text);
            return;
        }
        Spannable span = new SpannableString(text);
        span.setSpan(new AbsoluteSizeSpan(DensityUtil.dpToPx(12)), 0, text.indexOf("\n"), Spanned
                .SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new AbsoluteSizeSpan(DensityUtil.dpToPx(18)), text.indexOf("\n") + 1, text
                .length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv.setText(span);
    }

    /**
     * Both payment choices send the same purchase-click event; only the WeChat path also shows a
     * waiting message first.
     */
    @Override
    public void onWeixinPayClick() {
        SystemMsgService.show("正在进入微信,请稍后...");
        reportLessonPurchaseClick();
    }

    @Override
    public void onZhiFuBaoPayClick() {
        reportLessonPurchaseClick();
    }

    public void reportLessonPurchaseClick() {
        Map<String, Object> eventProperties = new HashMap<>();
        eventProperties.put("ID", mItemID);
        eventProperties.put("Type", "interaction");
        AnalyticsTracker.getInstance().trackEvent("Item Purchase Click", eventProperties);
    }

    /**
     * Posted through the handler instead of scrolling directly, so the scroll runs on a later turn
     * of the message loop after pending layout work.
     */
    public void scrollToHead() {
        if (mCustomHandler != null) {
            mCustomHandler.sendEmptyMessage(MSG_SCROLL_VIEW);
        }
    }

    /**
     * Blocking network read that decodes the stream into a drawable; "image.jpg" is only the
     * source name passed to createFromStream. An IOException leaves the result null, and the cover
     * is then cleared.
     */
    private Drawable loadImageFromNetwork(String imageUrl) {
        Drawable drawable = null;
        try {
            drawable = Drawable.createFromStream(
                    new URL(imageUrl).openStream(), "image.jpg");
        } catch (IOException e) {
        }
        return drawable;
    }

    /**
     * Shows the refresh icon and cancels any pending auto-hide so it stays visible until tapped;
     * the next tap goes through resumeOrPauseVideo and replays.
     */
    @Override
    public void onVideoPlayComplete() {
        reportPlayEndAmplitude();
        mVideoPlayPause.setImageResource(R.drawable.btn_refresh_type2);
        mVideoPlayPause.setVisibility(View.VISIBLE);
        if (mCustomHandler.hasMessages(MSG_HIDE_PLAY_PAUSE_BTN)) {
            mCustomHandler.removeMessages(MSG_HIDE_PLAY_PAUSE_BTN);
        }
    }

    private void reportPlayEndAmplitude() {
        Map<String, Object> eventProperties = new HashMap<>();
        eventProperties.put("ID", mItemID);
        AnalyticsTracker.getInstance().trackEvent("Interactive Trailer End", eventProperties);
    }

    /**
     * The one-second delay before clearing the first-play flag only starts while the fragment is
     * resumed. If preparation finishes while stopped, the flag stays true and the next tap loads
     * the source again.
     */
    @Override
    public void onPrepared() {
        dismissLoadingProgres();
        if (mIsVisible) {
            mCustomHandler.sendEmptyMessageDelayed(MSG_SET_BTN_VALUE, 1000);
        }
    }

    public void setBtnValue() {
        mIsFirstClickPlayBtn = false;
    }

    /**
     * A 0.5 dp green line inset 10 dp on both sides, added after each content section except the
     * posters.
     */
    public View generateDividerLine() {
        View viewLine = new View(getActivity());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.height = DensityUtil.dpToPx(0.5f);
        lp.leftMargin = DensityUtil.dpToPx(10);
        lp.rightMargin = DensityUtil.dpToPx(10);
        viewLine.setBackgroundColor(getResources().getColor(R.color.color_green));
        viewLine.setLayoutParams(lp);
        return viewLine;
    }

    /**
     * The button is hidden until the cover image has loaded, because the load task shows it when
     * done. The cover is skipped while the spinner shows so it does not cover a loading video.
     */
    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        mVideoPlayPause.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(mSurfaceBg) && !isLoadingProgressShowing()) {
            new ImageLoadTask(this).execute(mSurfaceBg);
        }
        getPresenter().surfaceCreated(surfaceHolder);
    }

    /**
     * Each call restarts the three-second timer: a call at 0 s and another at 2 s hide the button
     * at 5 s, not 3 s.
     */
    public void showVideoPlayPauseBtnSomeTime() {
        if (mVideoPlayPause != null) {
            mVideoPlayPause.setVisibility(View.VISIBLE);
            if (mCustomHandler.hasMessages(MSG_HIDE_PLAY_PAUSE_BTN)) {
                mCustomHandler.removeMessages(MSG_HIDE_PLAY_PAUSE_BTN);
            }
            mCustomHandler.sendEmptyMessageDelayed(MSG_HIDE_PLAY_PAUSE_BTN, 3 * 1000);
        }
    }

    public void hideVideoPlayPauseBtn() {
        if (mVideoPlayPause != null) {
            mVideoPlayPause.setVisibility(View.GONE);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {

    }

    /**
     * Resetting the flag means the next play tap after the surface returns loads the data source
     * again instead of resuming.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        releaseSurfaceRes(surfaceHolder);
        mIsFirstClickPlayBtn = true;
    }

    /**
     * The parameter shadows the field of the same name. The presenter is told first, then the
     * surface is released; any failure in release is only logged.
     */
    public void releaseSurfaceRes(SurfaceHolder mSurfaceHolder) {
        getPresenter().surfaceDestoryed();
        try {
            mSurfaceHolder.getSurface().release();
        } catch (Exception e) {
            CrashReporter.logException(e);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mIsVisible = true;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cleared in onStop rather than onPause, so a paused but still visible fragment counts as
        // visible.
        mIsVisible = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The player is released only when the fragment is destroyed; surface loss alone goes
        // through surfaceDestroyed.
        getPresenter().releasePlayer();
    }

    /**
     * Confirming the no-Wi-Fi warning stores the consent for the whole process and starts playback
     * at once; cancelling stores refusal, so the dialog appears again on the next tap.
     */
    @Override
    public void onConfirm() {
        MyApplication.VideoDetailPageNoneWifiEnable = true;
        clickVideoPlayPauseBtn();
    }

    @Override
    public void onCancel() {
        MyApplication.VideoDetailPageNoneWifiEnable = false;
    }

    /**
     * Registers a new screen-on/off watcher against the activity; stopScreenStateWatcher
     * unregisters the most recent one and does nothing if none was added.
     */
    public void addScreenStateWatcher(InteractLessonDetailActivity activity) {
        mScreenStateWatcher = new ScreenStateWatcher(activity);
        mScreenStateWatcher.setListener(this);
        mScreenStateWatcher.register();
    }

    public void stopScreenStateWatcher() {
        if (mScreenStateWatcher != null) {
            mScreenStateWatcher.unregister();
        }
    }

    @Override
    public void onScreenOn() {

    }

    /**
     * Pauses through the presenter directly, skipping the spinner check in pauseVideo, so the
     * video stops even while loading; the play icon is then shown without an auto-hide.
     */
    @Override
    public void onScreenOff() {
        getPresenter().pauseVideo();
        mVideoPlayPause.setImageResource(R.drawable.btn_play_type2);
        if (mCustomHandler.hasMessages(MSG_HIDE_PLAY_PAUSE_BTN)) {
            mCustomHandler.removeMessages(MSG_HIDE_PLAY_PAUSE_BTN);
        }
        mVideoPlayPause.setVisibility(View.VISIBLE);
    }

    /**
     * Holds the fragment weakly so delayed messages do not keep it reachable, and drops any
     * message that arrives after it has been collected.
     */
    static class FragmentHandler extends Handler {
        private WeakReference<InteractLessonDetailFragment> fragmentRef;

        public FragmentHandler(InteractLessonDetailFragment ref) {
            fragmentRef = new WeakReference<>(ref);
        }

        @Override
        public void dispatchMessage(Message msg) {
            if (fragmentRef.get() != null) {
                switch (msg.what) {
                    case MSG_HIDE_PLAY_PAUSE_BTN:
                        fragmentRef.get().hideVideoPlayPauseBtn();
                        break;
                    case MSG_SCROLL_VIEW:
                        // Reads the fragment's scroll view directly; this assumes the view was
                        // created before the message is handled.
                        fragmentRef.get().mScrollView.fullScroll(ScrollView.FOCUS_UP);
                        break;
                    case MSG_SET_BTN_VALUE:
                        fragmentRef.get().setBtnValue();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    public void showLoadingProgress() {
        if (mCircleProgressBar != null) {
            mCircleProgressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void dismissLoadingProgres() {
        if (mCircleProgressBar != null) {
            mCircleProgressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Loads the cover image from its URL, with the download in doInBackground and the result
     * applied in onPostExecute; the fragment is held weakly and all work is skipped once it is
     * gone.
     */
    static class ImageLoadTask extends AsyncTask<String, Void, Drawable> {

        private WeakReference<InteractLessonDetailFragment> fragmentRef;

        public ImageLoadTask(InteractLessonDetailFragment ref) {
            fragmentRef = new WeakReference<>(ref);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (fragmentRef != null && fragmentRef.get() != null) {

            }
        }

        @Override
        protected Drawable doInBackground(String... params) {
            Drawable drawable = null;
            // Only the first URL passed to execute is used.
            String url = params[0];
            if (fragmentRef != null && fragmentRef.get() != null) {
                drawable = fragmentRef.get().loadImageFromNetwork(url);
            }
            return drawable;
        }

        @Override
        protected void onPostExecute(Drawable drawable) {
            if (fragmentRef != null && fragmentRef.get() != null) {
                // A null drawable clears the background. The play button is shown either way, so
                // it appears once the cover load finishes, even when the load failed.
                fragmentRef.get().mSurfaceView.setBackgroundDrawable(drawable);
                fragmentRef.get().mVideoPlayPause.setVisibility(View.VISIBLE);
            }
        }
    }
}
