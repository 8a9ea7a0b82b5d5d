/*
 * Hosts an in-app web page on top of CrossBaseActivity and answers the page's bridge calls for
 * sharing, payment, back navigation, title and load progress. initUI reads the launch options from
 * Intent extras and picks either the normal top bar or a floating back/share bar, then starts
 * loading the URL. A share request comes either from the intent's share fields or from a JSON
 * object sent by the page, whose channel names are folded into a bit mask: several channels open a
 * chooser dialog, while one channel shares straight to that platform. Payment runs through
 * PayDialog and the Pingpp result in onActivityResult, then onReceivedPayResult records revenue,
 * broadcasts the purchase and presses back two seconds later. RxBus events can close the page or
 * send the user to account-binding screens.
 */
package com.alvetro.niuwa.module.webview;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.util.AppInstallChecker;
import com.alvetro.niuwa.common.util.SystemUtils;
import com.alvetro.niuwa.common.util.build.SdkConfig;
import com.alvetro.niuwa.common.util.xutils.ClickManager;
import com.alvetro.niuwa.common.widget.circleprogressbar.CircleProgressBar;
import com.alvetro.niuwa.logic.analytics.AnalyticsTracker;
import com.alvetro.niuwa.logic.bus.RxBus;
import com.alvetro.niuwa.logic.bus.event.SourceEvent;
import com.alvetro.niuwa.logic.bus.event.StatusEvent;
import com.alvetro.niuwa.logic.bus.event.UnitEvent;
import com.alvetro.niuwa.logic.deeplink.DeepLinkRouter;
import com.alvetro.niuwa.logic.network.ApiClient;
import com.alvetro.niuwa.logic.network.JsonHelper;
import com.alvetro.niuwa.logic.network.json.CreateOrderBridge;
import com.alvetro.niuwa.logic.network.json.PingPPPayResult;
import com.alvetro.niuwa.logic.network.json.ShareObj;
import com.alvetro.niuwa.logic.network.json.SkuBridge;
import com.alvetro.niuwa.logic.share.ShareFacade;
import com.alvetro.niuwa.logic.share.WebUrls;
import com.alvetro.niuwa.module.interact.course.detail.view.ConfirmPayResultDialog;
import com.alvetro.niuwa.module.onboading.OnBoardingIntentHelper;
import com.alvetro.niuwa.module.onboading.WxBindActivity;
import com.alvetro.niuwa.module.order.OrderConfirmActivity;
import com.alvetro.niuwa.module.pingplusplus.PayDialog;
import com.alvetro.niuwa.module.share.ShareDialogFragment;
import com.alvetro.niuwa.module.share.SinaWeiboShareActivity;
import com.alvetro.niuwa.module.webview.base.CrossBaseActivity;
import com.alvetro.niuwa.receivers.CompletePurchasedReceiver;
import com.alvetro.niuwa.services.SystemMsgService;
import com.pingplusplus.android.Pingpp;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import rx.functions.Action1;

/**
 * The activity is its own click listener for both bars and the popup, and its own PayDialog
 * callback and pay-click listener, so dialog events land in the methods below.
 */
public class InternalWebActivity extends CrossBaseActivity implements View.OnClickListener, PayDialog.CallBack,
        PayDialog.onPayClickListenr {

    /**
     * Intent extra keys read by initUI; the URL, the discussion flag, the outer-browser flag and
     * the five share keys are also written by onSaveInstanceState under the same names.
     */
    public static final String KEY_URL = "key_url";

    public static final String KEY_NEED_DISSCUSS = "key_need_more";

    public static final String KEY_DISCUSS_LINK = "key_disscuss_link";

    public static final String KEY_PLAN = "KEY PLAN";

    public static final String KEY_NEED_OUTER_BROWSER = "NEED_OUTER_BROWSER";

    public static final String KEY_SHARE_THUMB = "SHARE_THUMB";

    public static final String KEY_SHARE_TTL = "SHARE_TTL";

    public static final String KEY_SHARE_DESC = "SHARE_DESC";

    public static final String KEY_SHARE_RID = "SHARE_RID";

    public static final String KEY_SHARE_TYPE = "SHARE_TYPE";

    public static final String KEY_SHARE_COURSE_CAT = "SHARE_COURSE_CAT";

    public static final String KEY_SHARE_COURSE_AGE = "SHARE_COURSE_AGE";

    public static final String KEY_PURCHASE_SOURCE = "KEY_PURCHASE_SOURCE";

    public static final String KEY_SHOW_DEFALUT_BACK = "SHOW_DEFALUT_BACK";

    public static final String KEY_LANDSCAPE = "KEY_LANDSCAPE";

    public static final String KEY_LESSON_TYPE = "LESSON TYPE";

    /**
     * Drawable resource for the floating back button; the default 0 makes onCreate use the
     * built-in round back icon.
     */
    public static final String KEY_SUSPENSION_BACK_RECOURSE_ID = "SUSPENSION_BACK_RECOURSE_ID";

    /**
     * Top margin for the floating bar; it defaults to -1, and onCreate applies it only when it is
     * greater than 0.
     */
    public static final String KEY_SUSPENSION_TOP_MARGIN = "KEY_SHOW_SUSPENSION_TOP_MARGIN";

    private static final String TAG = InternalWebActivity.class.getSimpleName();

    /**
     * When true, onCreate hides the normal top bar and shows the floating bar with its own back
     * and share buttons.
     */
    public static final String KEY_SHOW_SUSPENSION_ = "KEY_SHOW_SUSPENSION_";

    private String discussLink;

    /**
     * Shows the discussion action, whose click opens discussLink through DeepLinkRouter.
     */
    boolean needDiscuss;

    private boolean mIsShowDefaultBack;

    /**
     * Set at launch; it also decides which share icon the handler toggles.
     */
    private boolean mIsShowSuspension;

    private boolean mIsHideSuspensionShare;

    private int mSuspensionBackResourceId;

    private int mSuspensionBackMarginTop;

    private boolean isLandscape;

    protected String lessonType;

    private CircleProgressBar progressBar;

    private View centerProgressBar;

    // 右上角分享
    private ImageView mShareIv;

    // 前置分享按钮
    private ImageView mSuspensionShare;

    private FrameLayout mSuspensionBar;

    private String mWebViewTitle;

    private String url = "";

    // 判断外部浏览器显示隐藏
    private boolean needOuterBrowser;

    /**
     * 分享参数begin
     */
    private String thmb;
    private String ttl;
    private String desc;
    private String rid;
    /**
     * Share type from the launching intent, -1 when absent; 11 selects a fixed share text, 5 makes
     * leaving post a UnitEvent, and -1 blocks the intent-based share.
     */
    private int sharetype;
    private String cat;
    private String age;
    protected String mPlan;
    /**
     * Last object parsed by doShare; the share buttons replay it when the intent lacks share
     * fields.
     */
    private ShareObj mShareObj;
    /**
     * Channel bit mask built by convertSwitcher: Circle 1, Friend 2, QQ 4, Qzone 8, Browser 0x10,
     * Weibo 0x20, and Any 0xFFFF.
     */
    private int switcher = 0;
    /**
     * Number of recognised channel names in the last doShare; above 1 opens the chooser dialog,
     * otherwise the lowest set bit of switcher picks the platform.
     */
    private int sharePlatformCounter = 0;
    private ClickManager mClickManager = new ClickManager();
    /**
     * 分享参数end
     */

    private View btnClose;

    private ShareIconHandler mHandler;

    /**
     * Applies share-icon visibility on the thread whose looper it was built on, the main thread
     * since onCreate builds it, so bridge calls can post to it; the weak reference lets a
     * destroyed activity be collected while messages wait, and messages arriving after that are
     * dropped.
     */
    static class ShareIconHandler extends Handler {

        private WeakReference<InternalWebActivity> activityRef;

        public ShareIconHandler(InternalWebActivity activity) {
            activityRef = new WeakReference<InternalWebActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (activityRef != null && activityRef.get() != null) {
                switch (msg.what) {
                    case MSG_UPDATE_SHARE_ICON:
                        // arg1 1 hides the icon and 0 shows it; which icon is affected depends on
                        // the bar chosen at launch.
                        if (activityRef.get().mIsShowSuspension) {
                            if (activityRef.get().mShareIv != null) {
                                activityRef.get().mSuspensionShare.setVisibility(msg.arg1 == 1 ? View.GONE : View.VISIBLE);
                            }
                        } else {
                            if (activityRef.get().mShareIv != null) {
                                activityRef.get().mShareIv.setVisibility(msg.arg1 == 1 ? View.GONE : View.VISIBLE);
                            }
                        }
                        break;
                    default:
                        super.handleMessage(msg);
                        break;
                }
            }
        }
    }

    private static final int MSG_UPDATE_SHARE_ICON = 0x1000;

    public static final String STORY_BOOK_SHARE_THUMB_URL = "http://cdn.app.example//wml/storylesson/icon/thumb.png";

    /**
     * Back buttons go through onBackPressed so the popup and web history are handled first; share
     * uses the first source that has data: the fixed story-book text for type 11, then the
     * intent's share fields, then the last page share object.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_back:
            case R.id.suspension_back_btn:
                onBackPressed();
                break;
            case R.id.action_discuss:
                DeepLinkRouter.open(InternalWebActivity.this, discussLink, getSupportFragmentManager());
                break;
            case R.id.suspension_share:
            case R.id.action_share:
                // 分享到
                {

                    FragmentManager fm = getSupportFragmentManager();
                    ShareDialogFragment shareDialogFragment = ShareDialogFragment.findOrCreateFragment(fm);

                    // A share dialog already on screen absorbs the click, so repeated taps do not
                    // stack dialogs.
                    if (shareDialogFragment.isAdded() && !shareDialogFragment.isHidden()) {
                        return;
                    }

                    // Type 11 shares thmb with a fixed text and the storyPretailUrl link, and
                    // tracks the event with an empty property map.
                    if (sharetype == 11) {
                        shareDialogFragment.setData(thmb,
                                "林老师与乐学园一起打造的绘本课程，不愁孩子没书看了",
                                "", "", sharetype);
                        shareDialogFragment.setShareUrl(thmb, WebUrls.storyPretailUrl);
                        shareDialogFragment.show(fm);
                        Map<String, Object> mapAmp = new HashMap<String, Object>();
                        AnalyticsTracker.getInstance().trackEvent("Lesson Report Share Dialog", mapAmp);
                        return;
                    }

                    // All four intent strings must be non-empty and a type must be given;
                    // invokeShareFromJs overwrites ttl and desc, so after a page share this check
                    // sees the page's title and content.
                    if (!TextUtils.isEmpty(thmb) && !TextUtils.isEmpty(ttl) && !TextUtils.isEmpty(desc)
                            && !TextUtils.isEmpty(rid) && sharetype != -1) {
                        shareDialogFragment.setData(thmb, ttl, desc, rid, sharetype);
                        shareDialogFragment.setClassData(cat, age);
                        shareDialogFragment.show(fm);
                        Map<String, Object> mapAmp = new HashMap<String, Object>();
                        mapAmp.put("ID", rid);
                        AnalyticsTracker.getInstance().trackEvent("Lesson Report Share Dialog", mapAmp);
                    } else {
                        // With neither source available, mShareObj stays null until doShare runs,
                        // and the click does nothing.
                        if (mShareObj != null) {
                            invokeShareFromJs(mShareObj);
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    private PopupWindow popupWindow;

    public static final String KEY_HIDE_SUSPENSION_SHARE = "HIDE SUSPENSION SHARE";

    /**
     * Leaves the page without consulting web history; for share type 5 it first posts UnitEvent
     * 4128 on the bus. The close button uses it directly, and onBackPressed uses it as its last
     * step.
     */
    private void doActitonBack() {
        if (sharetype == 5) {
            RxBus.getInstance().post(new UnitEvent(4128));
        }
        pressBack();
    }

    /**
     * 如果popwindow还在显示,隐藏并标志返回事件已消费
     */
    private boolean dismissPop() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            return true;
        }
        return false;
    }

    /**
     * Only these eight values are written; the display flags, course category, age and plan are
     * not.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_URL, url);
        outState.putBoolean(KEY_NEED_DISSCUSS, needDiscuss);
        outState.putBoolean(KEY_NEED_OUTER_BROWSER, needOuterBrowser);

        outState.putString(KEY_SHARE_THUMB, thmb);
        outState.putString(KEY_SHARE_TTL, ttl);
        outState.putString(KEY_SHARE_DESC, desc);
        outState.putString(KEY_SHARE_RID, rid);
        outState.putInt(KEY_SHARE_TYPE, sharetype);
    }

    /**
     * Order matters: the layout must be set before views are looked up, and the web view is set up
     * in wv_parent before initUI, whose last step loads the URL. initUI must also run before the
     * suspension branch, because that is where the flags are read from the intent.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Built here on the main thread, so its messages are handled there.
        mHandler = new ShareIconHandler(InternalWebActivity.this);

        setContentView(R.layout.activity_internal_web);
        final FrameLayout contentParent = (FrameLayout) findViewById(R.id.wv_parent);
        super.initWebView(contentParent);
        initUI();
        final RelativeLayout topBar = (RelativeLayout) findViewById(R.id.top_bar);
        mSuspensionBar = (FrameLayout) findViewById(R.id.suspension_top_bar);
        if (mIsShowSuspension) {
            topBar.setVisibility(View.GONE);
            mSuspensionBar.setVisibility(View.VISIBLE);
            if (mSuspensionBackMarginTop > 0) {
                // The cast assumes the floating bar sits in a RelativeLayout; an extra of 48, for
                // example, sets a 48-pixel top margin, while the default -1 or 0 keeps the
                // layout's own margin.
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mSuspensionBar.getLayoutParams();
                layoutParams.setMargins(0, mSuspensionBackMarginTop, 0, 0);
                mSuspensionBar.setLayoutParams(layoutParams);
            }
            final ImageView suspensionBtn = (ImageView) findViewById(R.id.suspension_back_btn);
            // A resource id of 0 means none was given, so the round back drawable is used.
            suspensionBtn.setBackgroundResource(mSuspensionBackResourceId == 0 ? R.drawable.nav_round_icon_back : mSuspensionBackResourceId);
            mSuspensionShare = (ImageView) findViewById(R.id.suspension_share);
            // The floating share button starts visible unless the hide extra is set;
            // showRightTopBtn may change it later.
            mSuspensionShare.setVisibility(mIsHideSuspensionShare ? View.GONE : View.VISIBLE);
            mSuspensionShare.setOnClickListener(this);
            suspensionBtn.setOnClickListener(this);
        } else {
            topBar.setVisibility(View.VISIBLE);
            mSuspensionBar.setVisibility(View.GONE);
        }
        // Subscriptions go into the base class's list, and the page URL is reported to analytics
        // once per creation.
        addEventObserver();

        reportWebViewEvent();
    }

    /**
     * Listens on RxBus for events that end the page or ask the user to finish account setup.
     */
    private void addEventObserver() {
        getSubscriptions().add(RxBus.getInstance().toObservable(StatusEvent.class)
                .subscribe(new Action1<StatusEvent>() {
                    @Override
                    public void call(StatusEvent storyEvent) {
                        switch (storyEvent.eventType) {
                            case 4121:
                                finish();
                                break;
                            case 4162:
                                finish();
                                break;
                        }
                    }
                }));

        // This subscription has an empty error action, so a stream error ends it quietly instead
        // of raising RxJava's missing-handler error; the StatusEvent subscription above has no
        // error action.
        getSubscriptions().add(RxBus.getInstance().toObservable(SourceEvent.class)
                .subscribe(new Action1<SourceEvent>() {
                    @Override
                    public void call(SourceEvent loginEvent) {
                        switch (loginEvent.eventType) {
                            case 4132:
                                String src = loginEvent.getSource();
                                // Only a source that contains the charge endpoint under
                                // ApiClient.BASE_URL triggers the phone step; an empty or
                                // different source is ignored.
                                if (!TextUtils.isEmpty(src) && src.contains(ApiClient.BASE_URL + "/api/pingpp/charge")) {
                                    goToMobilePage();
                                }
                                break;
                            case 4135:
                                InternalWebActivity.this.finish();
                                break;
                            case 4149:
                                askToBindWx();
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
     * Without WeChat installed, falls back to the phone-number step; otherwise shows a toast and
     * opens WxBindActivity, with SINGLE_TOP reusing that screen if it is already on top.
     */
    private void askToBindWx() {
        if (!AppInstallChecker.getInstance().isWeChatInstalled()) {
            goToMobilePage();
        } else {
            SystemMsgService.show("请绑定微信才能保存珍贵的学习记录哦");
            // to test bind wx
            Intent intent = new Intent(this, WxBindActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }
    }

    /**
     * Shows a toast and opens the purchase-completion onboarding screen built by
     * OnBoardingIntentHelper, with the phone subtitle and the PURCHASE_GET_CHARGE tag.
     */
    protected void goToMobilePage() {
        SystemMsgService.show("请补充手机号才能保存珍贵的学习记录哦");
        // to test bind mobile
        Intent intent = OnBoardingIntentHelper.makeIntentForPurchaseCompletion(this,
                R.string.purchase_register_phone_sub_title, "PURCHASE_GET_CHARGE");
        startActivity(intent);
    }

    /**
     * Both spinners and the share icon start hidden; the page's load and bridge callbacks show
     * them later.
     */
    private void initUI() {
        progressBar = (CircleProgressBar) findViewById(R.id.loading_progress);
        progressBar.setVisibility(View.GONE);
        centerProgressBar = findViewById(R.id.progress_bar);
        centerProgressBar.setVisibility(View.GONE);
        ImageView actionBack = (ImageView) findViewById(R.id.action_back);

        findViewById(R.id.action_back).setOnClickListener(this);

        mShareIv = (ImageView) findViewById(R.id.action_share);
        mShareIv.setVisibility(View.GONE);
        mShareIv.setOnClickListener(this);

        final Intent intent = getIntent();
        if (intent != null) {
            url = intent.getStringExtra(KEY_URL);
            needDiscuss = intent.getBooleanExtra(KEY_NEED_DISSCUSS, false);
            // Defaults: the outer-browser entry and the plain back arrow are on unless an extra
            // turns them off, while discussion, the floating bar, landscape and the hidden
            // floating share are off.
            needOuterBrowser = intent.getBooleanExtra(KEY_NEED_OUTER_BROWSER, true);

            thmb = intent.getStringExtra(KEY_SHARE_THUMB);
            ttl = intent.getStringExtra(KEY_SHARE_TTL);
            desc = intent.getStringExtra(KEY_SHARE_DESC);
            rid = intent.getStringExtra(KEY_SHARE_RID);
            sharetype = intent.getIntExtra(KEY_SHARE_TYPE, -1);

            cat = intent.getStringExtra(KEY_SHARE_COURSE_CAT);

            mPlan = intent.getStringExtra(KEY_PLAN);

            age = intent.getStringExtra(KEY_SHARE_COURSE_AGE);
            discussLink = intent.getStringExtra(KEY_DISCUSS_LINK);
            mIsShowDefaultBack = intent.getBooleanExtra(KEY_SHOW_DEFALUT_BACK, true);

            // 是否需要前置返回
            mIsShowSuspension = intent.getBooleanExtra(KEY_SHOW_SUSPENSION_, false);

            // landscape
            isLandscape = intent.getBooleanExtra(KEY_LANDSCAPE, false);
            // Landscape also turns on full screen; onResume repeats the full-screen call because
            // it may be lost when the activity comes back.
            if (isLandscape) {
                SystemUtils.enableFullScreen(this);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }

            lessonType = intent.getStringExtra(KEY_LESSON_TYPE);

            // 悬浮分享按钮
            mIsHideSuspensionShare = intent.getBooleanExtra(KEY_HIDE_SUSPENSION_SHARE, false);

            mSuspensionBackResourceId = intent.getIntExtra(KEY_SUSPENSION_BACK_RECOURSE_ID, 0);

            mSuspensionBackMarginTop = intent.getIntExtra(KEY_SUSPENSION_TOP_MARGIN, -1);

        }
        // The back icon is an arrow by default, or a close icon when KEY_SHOW_DEFALUT_BACK is
        // false.
        actionBack.setImageResource(mIsShowDefaultBack ? R.drawable.nav_icon_back : R.drawable.nav_round_icon_close1);
        // finish() only schedules closing, so the rest of initUI, including loadUrl, still runs
        // with the empty or null URL.
        if (TextUtils.isEmpty(url)) {
            finish();
        }
        if (needDiscuss) {
            findViewById(R.id.action_discuss).setVisibility(View.VISIBLE);
            findViewById(R.id.action_discuss).setOnClickListener(this);
        }

        btnClose = findViewById(R.id.action_close);
        // Close skips web history and leaves at once; onLoadFinished shows it only when there is
        // history to skip.
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doActitonBack();
            }
        });
        // The popup is built after the intent is read because its browser entry follows
        // needOuterBrowser.
        initPopUp();

        loadUrl(url);
    }

    /**
     * Must keep full screen when resume
     */
    @Override
    protected void onResume() {
        // If a pay dialog exists, it is also asked to toggle its own full-screen state.
        super.onResume();
        if (isLandscape) {
            SystemUtils.enableFullScreen(this);
            if (null != mPayDialog) {
                mPayDialog.toggleFullScreen();
            }
        }
    }

    /**
     * Maps the lesson type to the revenue type sent with trackRevenue: MC stays MC, PH becomes
     * Phonics, both member types become Member, and anything else, null included, passes through.
     */
    public String getRevenueType() {
        if ("MC".equals(lessonType)) {
            return "MC";
        } else if ("PH".equals(lessonType)) {
            return "Phonics";
        } else if ("Member Purchase".equals(lessonType) || "Member Renewal".equals(lessonType)) {
            return "Member";
        } else {
            return lessonType;
        }
    }

    /**
     * Same mapping without the member case, so Member Renewal is returned unchanged; it is used as
     * the Type of purchase-click events.
     */
    protected String getType() {
        if ("MC".equals(lessonType)) {
            return "MC";
        } else if ("PH".equals(lessonType)) {
            return "Phonics";
        } else {
            return lessonType;
        }
    }

    /**
     * Returns the lesson type only for the two member types and null otherwise;
     * reportAvenueAmplitude adds it under LessonID only when it is non-empty.
     */
    protected CharSequence getPurchaseSource() {
        if ("Member Purchase".equals(lessonType) || "Member Renewal".equals(lessonType)) {
            return lessonType;
        } else {
            return null;
        }
    }

    private void reportWebViewEvent() {
        Map<String, Object> map = new HashMap<>();
        map.put("URL", url);
        AnalyticsTracker.getInstance().trackEvent("Web View", map);
    }

    /**
     * The popup is focusable and can be touched outside; the background drawable lets outside
     * touches dismiss it on older Android versions. Its share entry reaches the action_share case
     * of onClick.
     */
    private void initPopUp() {

        final View contentView = LayoutInflater.from(InternalWebActivity.this).inflate(R.layout.layout_web_more_action_pop, null);
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        contentView.findViewById(R.id.action_refresh).setOnClickListener(this);
        contentView.findViewById(R.id.action_open_in_browser).setOnClickListener(this);
        contentView.findViewById(R.id.action_open_in_browser).setVisibility(needOuterBrowser ? View.VISIBLE : View.GONE);
        contentView.findViewById(R.id.action_share).setOnClickListener(this);
    }

    /**
     * Each press is consumed by the first step that applies: an open popup is closed, else the web
     * view steps back in its history, else the page is left through doActitonBack.
     */
    @Override
    public void onBackPressed() {
        if (dismissPop()) {
            // dismissPop return true has consumed this event
        } else if (canGoBack()) {
            goBack();
        } else {
            doActitonBack();
        }
    }

    /**
     * 如下分享渠道 将进行转换
     * Any 任意平台
     * Circle 微信朋友圈
     * Friend 微信好友
     * QQ 手机QQ
     * Browser 外部浏览器
     * Qzone QQ空间
     * Weibo 新浪微博
     */
    private void convertSwitcher(String[] channels) {
        // ORs one bit per recognised name into switcher and counts it; names compare ignoring
        // case, and unknown names add nothing. A repeated name counts again, so Friend twice gives
        // bit 2 with a count of 2, which opens the dialog. An empty or null array leaves both
        // values as doShare set them.
        if (channels == null || channels.length <= 0) {
            return;
        }

        if (channels == null || channels.length <= 0) {
            return;
        }
        for (int i = 0; i < channels.length; i++) {
            String flag = channels[i];
            if (flag.equalsIgnoreCase("Circle")) {
                switcher |= 1;
                sharePlatformCounter++;
            } else if (flag.equalsIgnoreCase("Friend")) {
                switcher |= 2;
                sharePlatformCounter++;
            } else if (flag.equalsIgnoreCase("QQ")) {
                switcher |= 4;
                sharePlatformCounter++;
            } else if (flag.equalsIgnoreCase("Qzone")) {
                switcher |= 8;
                sharePlatformCounter++;
            } else if (flag.equalsIgnoreCase("Browser")) {
                switcher |= 0x10;
                sharePlatformCounter++;
            } else if (flag.equalsIgnoreCase("Weibo")) {
                switcher |= 0x20;
                sharePlatformCounter++;
            } else if (flag.equalsIgnoreCase("Any")) {
                // Any replaces the whole low mask and sets the counter to Integer.MAX_VALUE, so
                // the chooser dialog is used.
                switcher = 0xFFFF;
                sharePlatformCounter = Integer.MAX_VALUE;
            }
        }
    }

    /**
     * Copies the page object's title, content, source and lesson id into the share fields, using a
     * built-in image when the page gives none, then either opens the chooser or shares straight to
     * one platform.
     */
    private void invokeShareFromJs(ShareObj shareObj) {
        if (shareObj == null) {
            return;
        }
        final String imgUrl;
        if (TextUtils.isEmpty(mShareObj.imageurl)) {
            if (SdkConfig.TEST_MODE) {
                imgUrl = "http://dev.";
            } else {
                imgUrl = "http://app.example/favicon/favicon-96x96.png";
            }
        } else {
            imgUrl = mShareObj.imageurl;
        }
        ttl = mShareObj.title;
        desc = mShareObj.content;
        mSource = mShareObj.source;
        mLessonId = mShareObj.lessonId;

        final String linkUrl = mShareObj.linkurl;

        // With more than one channel, the dialog gets the full mask, including the high bits
        // doShare set, and share type 4.
        if (sharePlatformCounter > 1) {
            FragmentManager fm = getSupportFragmentManager();
            ShareDialogFragment shareDialogFragment = ShareDialogFragment.findOrCreateFragment(fm);
            shareDialogFragment.setData(thmb, ttl, desc, mLessonId, 4);
            shareDialogFragment.setSource(mShareObj.source);
            shareDialogFragment.setShareUrl(imgUrl, linkUrl);
            shareDialogFragment.setSwitch(switcher);
            shareDialogFragment.show(fm);
        } else {
            // the lowest set bit of the switcher picks the single target platform
            final String switchStr = Long.toBinaryString(switcher & 0xFFFF);
            // Example: channels [QQ] give 0xF0000004; masked, that is 4, binary 100, reversed 001,
            // so index 2 selects QQ. No channels give 0, so the index is -1, no case matches and
            // nothing is shared.
            int index = new StringBuilder(switchStr).reverse().toString().indexOf('1', 0);

            switch (index) {
                // The two WeChat cases also log a Share Click with the channel name and pass
                // mSource on; the QQ, Qzone, browser and group cases pass an empty source.
                case 0:
                    reportShareClickAmplitude("Circle");
                    if (!AppInstallChecker.getInstance().isWeChatInstalled()) {
                        SystemMsgService.show("分享失败，请先安装微信客户端");
                    } else {
                        ShareFacade.shareToPlatform(R.id.share_to_pengyouquan,
                                ttl, desc, null,
                                mLessonId, 4,
                                null, null, this, imgUrl,
                                linkUrl, mSource);
                    }
                    break;
                case 1:
                    reportShareClickAmplitude("Friend");
                    if (!AppInstallChecker.getInstance().isWeChatInstalled()) {
                        SystemMsgService.show("分享失败，请先安装微信客户端");
                    } else {
                        ShareFacade.shareToPlatform(R.id.share_to_wechat,
                                ttl, desc, null,
                                mLessonId, 4,
                                null, null, this, imgUrl,
                                linkUrl, mSource);
                    }
                    break;
                case 2:
                    if (!AppInstallChecker.getInstance().isQqInstalled()) {
                        SystemMsgService.show("分享失败，请先安装QQ客户端");
                    } else {
                        ShareFacade.shareToPlatform(R.id.share_to_qq,
                                ttl, desc, null,
                                mLessonId, 4,
                                null, null, this, imgUrl,
                                linkUrl, "");
                    }
                    break;
                case 3:
                    if (!AppInstallChecker.getInstance().isQqInstalled()) {
                        SystemMsgService.show("分享失败，请先安装QQ客户端");
                    } else {
                        ShareFacade.shareToPlatform(R.id.share_to_qzone,
                                ttl, desc, null,
                                mLessonId, 4,
                                null, null, this, imgUrl,
                                linkUrl, "");
                    }
                    break;
                case 6:
                    ShareFacade.shareToPlatform(R.id.share_to_group,
                            ttl, desc, null,
                            mLessonId, 4,
                            null, null, this, imgUrl,
                            linkUrl, "");
                    break;
                case 4:
                    ShareFacade.shareToPlatform(R.id.outer_browser_open,
                            ttl, desc, null,
                            mLessonId, 4,
                            null, null, this, imgUrl,
                            linkUrl, "");
                    break;
                // Weibo goes through SinaWeiboShareActivity, with the text, image and link as
                // extras, sliding in from the right.
                case 5:
                    if (!AppInstallChecker.getInstance().isWeiboInstalled()) {
                        SystemMsgService.show("分享失败，请先安装新浪微博客户端");
                    } else {
                        Intent intent = new Intent(InternalWebActivity.this, SinaWeiboShareActivity.class);
                        intent.putExtra("key_abst", desc);
                        intent.putExtra("key_thmb_url", imgUrl);
                        intent.putExtra("key_title", ttl);
                        intent.putExtra("key_plat", R.id.share_to_weibo);
                        intent.putExtra("key_type", 4);
                        intent.putExtra("share_url_thmb", linkUrl);
                        startActivity(intent);
                        overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
                    }
                    break;
            }
        }
        // switcher and the counter keep their values, so the share button reuses the last
        // doShare's channels; the next doShare sets both again.
    }

    /**
     * Logs the page's source and lesson id, which invokeShareFromJs sets just before this call.
     */
    private void reportShareClickAmplitude(String type) {
        Map<String, Object> mapAmp = new HashMap<String, Object>();
        mapAmp.put("Source", mSource);
        mapAmp.put("Type", type);
        mapAmp.put("ID", mLessonId);
        AnalyticsTracker.getInstance().trackEvent("Share Click", mapAmp);
    }

    private void reportShareSuccessAmplitude() {
        Map<String, Object> mapAmp = new HashMap<String, Object>();
        mapAmp.put("Source", mSource);
        mapAmp.put("Type", "Friend");
        AnalyticsTracker.getInstance().trackEvent("Share Success", mapAmp);
    }

    /**
     * true becomes arg1 1, which the handler turns into hiding the icon, and false shows it;
     * posting through mHandler moves the change onto the main thread.
     */
    @Override
    public void showRightTopBtn(boolean show) {
        final Message msg = mHandler.obtainMessage(MSG_UPDATE_SHARE_ICON);
        msg.arg1 = (show ? 1 : 0);
        msg.sendToTarget();
    }

    /**
     * Boolean.valueOf accepts true in any letter case; any other string, null included, counts as
     * false and shows the icon.
     */
    @Override
    public void showRightTopBtn(String show) {
        final Message msg = mHandler.obtainMessage(MSG_UPDATE_SHARE_ICON);
        msg.arg1 = Boolean.valueOf(show) ? 1 : 0;
        msg.sendToTarget();
    }

    private String mLessonId;
    private String mSource;

    /**
     * Parses the page's JSON into a ShareObj; an empty string is ignored, and if parsing yields
     * null, mShareObj is cleared and nothing is shared.
     */
    @Override
    public void doShare(String json) {
        if (!TextUtils.isEmpty(json)) {
            mShareObj = JsonHelper.fromJson(json, ShareObj.class);
            if (mShareObj != null) {
                // The mask restarts from 0xF0000000 and the count from 0, so only this call's
                // channels count; the single-platform path masks the high bits away.
                this.switcher = 0xF0000000;
                sharePlatformCounter = 0;
                convertSwitcher(mShareObj.channels);
                invokeShareFromJs(mShareObj);
            }
        }

    }

    @Override
    public void dealWriteResult(String json) {

    }

    @Override
    public void startRecording(String param) {

    }

    @Override
    public void stopRecording() {

    }

    @Override
    public void onSectionCompleted(String gamejson) {

    }

    @Override
    public void onGameCompleted(String gamejson) {

    }

    @Override
    public void startRecordingPron(String str) {

    }

    /**
     * The page's back request takes the same path as the Back key.
     */
    @Override
    public void brideGoBack() {
        onBackPressed();
    }

    @Override
    public void goToLesson(String str) {

    }

    /**
     * Spinners appear only while loadFinished is false; onLoadFinished sets it, so loads after the
     * first finished one show no spinner.
     */
    @Override
    public void onLoadStarted(String url) {
        if (progressBar != null && !loadFinished)
            progressBar.setVisibility(View.VISIBLE);
        if (centerProgressBar != null && !loadFinished)
            centerProgressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onLoadFinished(String url) {
        if (progressBar != null)
            progressBar.setVisibility(View.GONE);
        if (centerProgressBar != null)
            centerProgressBar.setVisibility(View.GONE);
        loadFinished = true;

        // The close button appears only when there is history to go back through, since otherwise
        // Back already leaves the page.
        if (btnClose != null) {
            btnClose.setVisibility(canGoBack() ? View.VISIBLE : View.GONE);
        }
    }

    // title
    @Override
    public void onReceivedTitle(String title) {
        // Stores the page title and shows it in the top bar's title view when the layout has one.
        mWebViewTitle = title;
        TextView tv = (TextView) findViewById(R.id.title);
        if (null != tv) {
            tv.setVisibility(View.VISIBLE);
            tv.setText(title);
        }
    }

    /**
     * Reloads the URL given at launch, not the page currently shown; an empty URL does nothing.
     */
    @Override
    public void onRefresh() {
        if (!TextUtils.isEmpty(url))
            loadUrl(url);
    }

    @Override
    public void onProgressChanged(int progressInPercent) {
    }

    protected SkuBridge mSkuBridge;
    private String mItemId;

    /**
     * Keeps the SKU for the purchase broadcast and the item id for click analytics; one PayDialog
     * is built and then reused, with later calls only updating item and price. An exception while
     * building or showing it is dropped.
     */
    @Override
    public void showPayPage(SkuBridge skuBridge, String itemID, String price) {
        try {
            mSkuBridge = skuBridge;
            mItemId = itemID;
            if (mPayDialog == null) {
                mPayDialog = new PayDialog(this, price, itemID, "REQUEST_CHARGE_USE_GET");
                mPayDialog.setOnPayClickListener(this);
                mPayDialog.setCallBack(this);
            } else {
                mPayDialog.setItemId(itemID);
                mPayDialog.setMoneyAccount(price);
            }
            mPayDialog.show();
        } catch (Exception e) {
        }
    }

    /**
     * A null bridge is ignored; otherwise logs Item Purchase Click with the bridge's item id and
     * opens OrderConfirmActivity for that item.
     */
    @Override
    public void createOrder(CreateOrderBridge bridge) {
        if (bridge != null) {
            Map<String, Object> map = new HashMap<>();
            map.put("Itemid", bridge.itemid);
            AnalyticsTracker.getInstance().trackEvent("Item Purchase Click", map);

            Intent intent = new Intent(InternalWebActivity.this, OrderConfirmActivity.class);
            intent.putExtra("ITEM_ID", bridge.itemid);
            startActivity(intent);
        }
    }

    private PayDialog mPayDialog;

    public void hidePayPage() {
        if (mPayDialog != null) {
            mPayDialog.dismiss();
        }
    }

    @Override
    public void onWeixinPayClick() {
        SystemMsgService.show("正在进入微信,请稍后...");
        reportClickPurchase();
    }

    @Override
    public void onZhiFuBaoPayClick() {
        reportClickPurchase();
    }

    /**
     * Item_id falls back to none when showPayPage has not set one.
     */
    private void reportClickPurchase() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("Item_id", TextUtils.isEmpty(mItemId) ? "none" : mItemId);
        map.put("Type", getType());
        AnalyticsTracker.getInstance().trackEvent("Item Purchase Click", map);
    }

    /**
     * Re-enables the pay button so the dialog is usable if it is shown again, closes both dialogs,
     * shows the failure toast and presses back.
     */
    @Override
    public void onReceivedPayResultTimeout() {
        mPayDialog.enablePayBtn();
        mPayDialog.dismiss();
        SystemMsgService.show("支付失败,请在微信关注乐学园服务号后进行反馈");
        dismissConfirmPayResultDialog();
        onBackPressed();
    }

    /**
     * Null data or an empty status does nothing. Only paid records revenue, updates the confirm
     * dialog text and broadcasts ACTION_PURCHASE_COMPLETED with the SKU and order id; any other
     * non-empty status skips that, but in both cases the confirm dialog closes and back is pressed
     * two seconds later.
     */
    @Override
    public void onReceivedPayResult(PingPPPayResult.Data data, String totalFee, String mItemID, String channel, String orderId) {
        if (null != data && !TextUtils.isEmpty(data.status)) {
            if (data.status.equals("paid")) {
                reportAvenueAmplitude(mItemID, totalFee, channel);
                if (mConfirmPayResultDialog != null) {
                    mConfirmPayResultDialog.setPayResultDesc("恭喜您购买成功!");
                }
                Intent intent = new Intent(CompletePurchasedReceiver.ACTION_PURCHASE_COMPLETED);
                intent.putExtra("extra_key_purchased", mSkuBridge);
                intent.putExtra("extra_key_oid", orderId);
                sendBroadcast(intent);
            }
            // The new Handler binds to the calling thread's looper, and the runnable keeps the
            // activity reachable for the two seconds.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismissConfirmPayResultDialog();
                    onBackPressed();
                }
            }, 2000);

        }
    }

    /**
     * The fee is divided by 100, so 1990 becomes 19.9; a null or non-numeric fee makes parseDouble
     * throw. One unit is recorded under the revenue type, with the plan, member source and
     * platform as properties.
     */
    private void reportAvenueAmplitude(String mItemID, String totalFee, String channel) {
        double value = Double.parseDouble(totalFee) / 100;
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("Channel", channel);
        if (!TextUtils.isEmpty(mPlan)) {
            map.put("AB Test", mPlan);
        }
        if (!TextUtils.isEmpty(getPurchaseSource())) {
            map.put("LessonID", getPurchaseSource());
        }
        map.put("Platform", "android");
        AnalyticsTracker.getInstance().trackRevenue(mItemID, 1, value, getRevenueType(), map);
    }

    // pingpp callback
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled, and for every such result the pay button is re-enabled first.
        super.onActivityResult(requestCode, resultCode, data);
        // 支付页面返回处理
        if (requestCode == Pingpp.REQUEST_CODE_PAYMENT) {
            if (resultCode == Activity.RESULT_OK) {
                String result = data.getExtras().getString("pay_result");
                String errorMsg = data.getExtras().getString("error_msg"); // 错误信息
                String extraMsg = data.getExtras().getString("extra_msg");
                if (mPayDialog != null) {
                    mPayDialog.enablePayBtn();
                }
                // Cancel closes the pay dialog and asks the server once for the order state.
                if ("cancel".equals(result)) {
                    hidePayPage();
                    if (mPayDialog != null) {
                        mPayDialog.requestOrderResultWithNoRetry();
                    }
                }
                // Success shows the confirm dialog before the order state is reported, so
                // onReceivedPayResult finds the dialog when it updates the text.
                if ("success".equals(result)) {
                    showConfirmPayResultDialog();
                    if (mPayDialog != null) {
                        mPayDialog.reportOrderNoStatusToServer();
                    }
                }
                // Fail shows a toast and leaves the pay dialog open; any other value only
                // re-enables the button.
                if ("fail".equals(result)) {
                    SystemMsgService.show("支付失败,请在微信关注乐学园服务号后进行反馈");
                }
            }
        }
    }


    private ConfirmPayResultDialog mConfirmPayResultDialog;

    /**
     * Creates the confirm dialog once and reuses it on later calls.
     */
    public void showConfirmPayResultDialog() {
        if (mConfirmPayResultDialog == null) {
            mConfirmPayResultDialog = new ConfirmPayResultDialog(InternalWebActivity.this);
        }
        mConfirmPayResultDialog.show();
    }

    public void dismissConfirmPayResultDialog() {
        if (mConfirmPayResultDialog != null) {
            mConfirmPayResultDialog.dismiss();
        }
    }
}
