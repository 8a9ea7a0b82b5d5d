/*
 * Hosts the app's main screen: a three-tab FragmentTabHost with bottom icons and red dots, plus
 * the update, migration, rate and permission dialogs around it. onCreate either routes a deep link
 * and finishes at once, or registers receivers, builds MainHandler and MainPresenter, and passes
 * the launch intent to onNewIntent, which asks the presenter for a version check. The presenter
 * answers through MainView callbacks such as newStart, updateStart, normalStart, handleUpdate and
 * showTreasure. The start callbacks either launch onboarding for a result or call showHomeView,
 * which inflates the tabs. UI work from callbacks is queued as MainHandler messages that retry on
 * a delay until mTabHost exists, and onDestroy skips teardown only for the deep-link path that set
 * onCreateFinish.
 */
package com.alvetro.niuwa.module.mainentrance;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.alvetro.niuwa.AppContext;
import com.alvetro.niuwa.MyApplication;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.base.BaseActivity;
import com.alvetro.niuwa.common.dialog.BaseNoticeDialog;
import com.alvetro.niuwa.common.dialog.DownloadNetworkDialog;
import com.alvetro.niuwa.common.dialog.DownloadProgressDialog;
import com.alvetro.niuwa.common.dialog.PermissionSettingDialog;
import com.alvetro.niuwa.common.util.ActivityStack;
import com.alvetro.niuwa.common.util.AgeUtil;
import com.alvetro.niuwa.common.util.DensityUtil;
import com.alvetro.niuwa.common.util.GuideMaskPrefs;
import com.alvetro.niuwa.common.util.NetworkUtil;
import com.alvetro.niuwa.common.util.PrefsUtils;
import com.alvetro.niuwa.common.util.SystemUtils;
import com.alvetro.niuwa.common.util.build.SdkConfig;
import com.alvetro.niuwa.common.widget.MainMaskView;
import com.alvetro.niuwa.common.widget.tabhost.FragmentTabHost;
import com.alvetro.niuwa.dialog.StandPopup;
import com.alvetro.niuwa.logic.bus.RxBus;
import com.alvetro.niuwa.logic.bus.event.SourceEvent;
import com.alvetro.niuwa.logic.bus.event.TreasureEvent;
import com.alvetro.niuwa.logic.login.UserInfoManager;
import com.alvetro.niuwa.logic.network.json.GlobeTemplate;
import com.alvetro.niuwa.logic.playback.VideoPlayManager;
import com.alvetro.niuwa.logic.review.ReviewDialogManager;
import com.alvetro.niuwa.module.LocalServer.CoreService;
import com.alvetro.niuwa.module.LocalServer.ServerStatusReceiver;
import com.alvetro.niuwa.module.babyintiation.BabyInitiationMainFragment;
import com.alvetro.niuwa.module.babyintiation.helper.PreloadHelper;
import com.alvetro.niuwa.module.discovery.fragment.DiscoveryFragment;
import com.alvetro.niuwa.module.interact.course.viewwidget.loading.PrepareInteractResView;
import com.alvetro.niuwa.module.mainentrance.presenter.MainPresenter;
import com.alvetro.niuwa.module.mainentrance.presenter.MainView;
import com.alvetro.niuwa.module.mainentrance.utils.DialogChain;
import com.alvetro.niuwa.module.onboading.OnBoardingIntentHelper;
import com.alvetro.niuwa.module.settings.fragment.SettingPageFragment;
import com.alvetro.niuwa.module.story.helpers.AngryModeHelper;
import com.alvetro.niuwa.module.videofav.VideoFavClient;
import com.alvetro.niuwa.module.youzan.fragment.YzH5Fragment;
import com.alvetro.niuwa.receivers.JPushReceiver;
import com.alvetro.niuwa.services.SystemMsgService;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.functions.Action1;

public class MainActivity extends BaseActivity implements
        PrepareInteractResView.CallBack,
        MainView, JPushReceiver.PushNotifyListener {
    private static final String TAG = MainActivity.class.getSimpleName();

    /**
     * Message codes for MainHandler; they start at 4096, so they never match the what value 0 that
     * Handler.post gives plain Runnables, which fall through to the default case.
     */
    private static final int MSG_SHOW_UPDATE_DLG = 4096;
    private static final int MSG_SHOW_RED_DOT = 4097;
    private static final int MSG_SHOW_MIGRATION_DLG = 4098;
    private static final int MSG_HIDE_MIGRATION_DLG = 4099;
    private static final int MSG_SHOW_H5_SHARE_DLG = 4100;
    private static final int MSG_HIDE_H5_SHARE_DLG = 4101;
    private static final int MSG_SHOW_RATE_DLG = 4102;
    private static final int MSG_SHOW_SETTING_MSG_DOT = 4103;
    private static final int MSG_SHOW_RECOMMEND_RED_DOT = 4104;
    private static final int MSG_SHOW_SETTING_FEEDBACK_RED_DOT = 4105;
    private static final int MSG_SHOW_TREASURE = 4106;

    /**
     * Milliseconds the tab-change listener waits before reportToAmplitude looks up the selected
     * fragment by tag.
     */
    private static final int REPORT_DELAY_TIME = 500;
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult; the login
     * code leads to updateStart, the other two to showHomeView.
     */
    public static final int REQUEST_CODE_ADD_BABY = 8449;
    public static final int REQUEST_CODE_LOGIN = 8450;
    public static final int REQUEST_CODE_FULLFILL_PHONE = 8451;
    /**
     * Order and length define the tabs: initHomeUI builds one tab per entry with ids "0" to "2",
     * and other methods find the settings page by the id "2" and by tab widget child 2.
     */
    private static final int[] TAB_ICONS = new int[] {
        R.drawable.bottom_nav_home,
        R.drawable.bottom_nav_forum,
        R.drawable.bottom_nav_other
    };

    /**
     * Static flag shared across instances; onKeyDown resets it when the back entry being popped
     * has a name containing "UnitFragment".
     */
    public static boolean S_IS_SUB_COURSE_VISIBLE = false;

    private FragmentManager mFragmentManager;
    FragmentTabHost mTabHost;

    /**
     * Matches the broadcast whose "reason" extra HomeKeyReceiver names; registered in onCreate and
     * unregistered on exit or in onDestroy.
     */
    private final IntentFilter mHomeKeyFilter = new IntentFilter(
            Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
    private HomeKeyReceiver mHomeKeyEventReceiver;

    public static final String ARGUMENT_IS_FROM_LOGOUT = "ARGUMENT_IS_FROM_LOGOUT";

    /**
     * Window in milliseconds in which a second back press at the root exits; lastTime holds the
     * time of the first press.
     */
    private static final int MAX_WAIT_TIME = 2000;
    long lastTime;
    private static final int MAX_SHARE_DLG_COUNT = 2;

    /**
     * Created in onCreate on the main thread, so every queued message and posted Runnable runs
     * there.
     */
    private MainHandler mHandler;

    int mUnreadCount = 0;

    private com.alvetro.niuwa.logic.screenshot.ScreenShotReceiver ssReceiver;

    private int mCurrentPos = 0;

    private boolean firstStart = true;
    /**
     * Guards showUpdateDialog so the update dialog is built at most once per activity instance.
     */
    private boolean hasShowThisSession;
    private boolean isAddBabyDlgShowing = false;

    private IntentFilter mNetworkFilter;
    private MainPresenter mPresenter;
    private Dialog updateDialog;
    /**
     * Set from the restored bundle; onSaveInstanceState always stores true, so this is true only
     * on an instance recreated from saved state.
     */
    boolean killed;

    public boolean shouldFeedBackShowRedDot;
    public boolean shouldRecvMsgShowRedDot;
    public boolean shouldRecvNotifShowRedDot;

    private DownloadProgressDialog dpdlgFragment;

    /**
     * True only for the deep-link path in onCreate; onDestroy then calls only super so it does not
     * finish the other activities or release shared players.
     */
    private boolean onCreateFinish;

    private FrameLayout mMaskContainer;
    private String mNotifUrl;
    private View mRootContainer;
    /**
     * Intent for CoreService, set in resiterLocalServer; startServer and stopServer need it set
     * first.
     */
    private Intent mService;
    private String mShowAcquireCourse;
    private StandPopup mStandPopDialog;

    // Reports pending tracks once the network is connected again
    private BroadcastReceiver mConnReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
            String reason = intent.getStringExtra(ConnectivityManager.EXTRA_REASON);
            boolean isFailover = intent.getBooleanExtra(ConnectivityManager.EXTRA_IS_FAILOVER, false);
            NetworkInfo currentNetworkInfo = (NetworkInfo) intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
            NetworkInfo otherNetworkInfo = (NetworkInfo) intent.getParcelableExtra("otherNetwork");
            // Each broadcast whose network is connected asks the presenter to report, whether or
            // not it was connected before.
            if (currentNetworkInfo.isConnected()) {
                mPresenter.reportBulkTrack();
            }
        }
    };

    /**
     * mService is only set by resiterLocalServer, which has to run before this.
     */
    public void stopServer() {
        stopService(mService);
    }

    /*
     * 注册本地服务广播
     */
    public void resiterLocalServer() {
        // The receiver is registered before the service starts; onDestroy undoes the receiver
        // through unRegisterReceiver.
        mReceiver = new ServerStatusReceiver(this);
        mReceiver.register();
        mService = new Intent(this, CoreService.class);
        startServer("[MainActivity],mainactivity");
    }

    /*
     * 启动本地服务
     */
    public void startServer(String tag) {
        // A failed start is swallowed and recorded by clearing MyApplication.initLocalServer, so
        // onCreate carries on.
        try {
            startService(mService);
        } catch (Exception e) {
            MyApplication.initLocalServer = false;
        }
    }

    /*
     * 注销本地服务广播
     */
    private void unRegisterReceiver() {
        // The null check covers an activity that never reached resiterLocalServer.
        if (mReceiver != null) {
            mReceiver.unRegister();
        }
    }

    private ServerStatusReceiver mReceiver;

    private boolean clickAddBaby = false;

    @Override
    public void setYouzanSharePrefix(ArrayList<String> sharePrefix) {
        // Scans every attached fragment; if more than one is a YzH5Fragment the last one in the
        // list gets the prefixes, and only while it is still added.
        Fragment ft = null;
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment instanceof YzH5Fragment) {
                    ft = fragment;
                }
            }
        }
        if (ft != null && ft.isAdded()) {
            ((YzH5Fragment) ft).setShareprefix(sharePrefix);
        }
    }

    @Override
    public Context getContext() {
        return MainActivity.this;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Written on every save, so any bundle that comes back to onRestoreInstanceState carries
        // true.
        outState.putBoolean("killed", true);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        killed = savedInstanceState.getBoolean("killed");
        super.onRestoreInstanceState(savedInstanceState);
    }

    private void showRateDialog() {
        // Only shown while the first tab is selected; on other tabs the request is dropped, not
        // deferred.
        if (getCurrentPos() == 0) {
            ReviewDialogManager.getInstance(this)
                    .setShowNeutralButton(true)
                    .setDebugMode(false)
                    .setShowTitle(false);
            ReviewDialogManager.tryShow(this);
        }
    }

    /**
     * Lets the window lay out under the status bar, then pads the content root by the status bar
     * height so the layout still starts below it. The height comes from the system
     * "status_bar_height" dimension, looked up by name at run time.
     */
    private void smoothSwitchScreen() {
        ViewGroup rootView = ((ViewGroup) findViewById(android.R.id.content));
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        int statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        rootView.setPadding(0, statusBarHeight, 0, 0);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    }

    /**
     * Two early exits come first: a VIEW intent reaching a new non-root instance while a
     * MainActivity is already in ActivityStack is routed to DeepLinkRouter and this instance
     * finishes, and a launcher MAIN intent on a non-root instance also finishes. Otherwise order
     * matters: mPresenter must exist before onNewIntent(getIntent()), which calls it, and
     * setContentView must run before the root container lookup.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!isTaskRoot()
                && ActivityStack.getInstance().containsMainActivity()
                && Intent.ACTION_VIEW.equals(getIntent().getAction())) {
            // Set before finish so onDestroy skips the full teardown, which would otherwise call
            // ActivityStack.finishAll and close the running main screen.
            onCreateFinish = true;

            final String url = com.alvetro.niuwa.logic.deeplink.DeepLinkRouter.extractUrl(getIntent());
            if (!TextUtils.isEmpty(url)) {
                com.alvetro.niuwa.logic.deeplink.DeepLinkRouter.onUrlReceived(url);
            }
            com.alvetro.niuwa.logic.deeplink.DeepLinkRouter.routeIntent(getIntent(), this, getSupportFragmentManager());

            finish();
        } else {
            // The instance is pushed even if the launcher check below then finishes it.
            ActivityStack.getInstance().push(this);
            VideoFavClient.getInstance().checkReportVideoFavToServer();
            com.alvetro.niuwa.logic.analytics.AnalyticsTracker.getInstance().trackEvent("App Open");
            com.alvetro.niuwa.logic.analytics.AnalyticsTracker.getInstance().setProperty("apk channel", SdkConfig.PLATFORM);

            // A non-root instance started from the launcher with ACTION_MAIN finishes without
            // registering receivers or creating the presenter.
            if (!isTaskRoot() && getIntent().hasCategory(Intent.CATEGORY_LAUNCHER)
                    && getIntent().getAction() != null && getIntent().getAction().equals(Intent.ACTION_MAIN)
                    ) {
                finish();
            } else {
                // DialogChain.init runs before any code here can add a dialog to the chain.
                DialogChain.init();

                // The helper is only created in debug builds, which is why onPause and onResume
                // null-check it.
                if (SdkConfig.DEBUG_MODE) {
                    mAngryModeHelper = new AngryModeHelper(this);
                }
                com.alvetro.niuwa.logic.bulk.BulkProgressStore.getInstance().load();
                mHomeKeyEventReceiver = new HomeKeyReceiver(this);
                registerReceiver(mHomeKeyEventReceiver, mHomeKeyFilter);
                mHandler = new MainHandler(this);
                mNetworkFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
                // Connectivity changes are watched for the whole activity lifetime, not just while
                // resumed; onDestroy unregisters the receiver.
                registerReceiver(mConnReceiver, mNetworkFilter);
                mPresenter = new MainPresenter(this);

                MobclickAgent.onEvent(this, "Start View");
                smoothSwitchScreen();

                setContentView(R.layout.activity_main);
                mRootContainer = findViewById(R.id.root_container);
                // The launch intent goes through the same path as later intents, so the version
                // check, presenter registration and deep-link routing also run at creation.
                onNewIntent(getIntent());

                resiterLocalServer();
                registerScreenShot();
            }
        }
    }

    private void checkGuaCoinShowRedDot() {
    }

    private AngryModeHelper mAngryModeHelper;

    /**
     * Builds the update dialog from the bundle made in handleUpdate. Entry 0 of UPGRADE_WHATSNEW
     * is the title and the rest are numbered from 1: for [T, a, b] the title is T and the body is
     * "1、a", a blank line, "2、b", a blank line. The dialog is not shown here but handed to
     * DialogChain under "UPDATE_DIALOG", and any exception from that step is swallowed.
     */
    private void showUpdateDialog(Bundle data) {
        if (!hasShowThisSession) {
            hasShowThisSession = true;
            final String downloadLink = data.getString("UPGRADE_LINK");
            final ArrayList<String> whatsNews = data.getStringArrayList("UPGRADE_WHATSNEW");

            updateDialog = new Dialog(this, R.style.FullScreenDialog);
            WindowManager.LayoutParams lp = updateDialog.getWindow().getAttributes();
            updateDialog.setContentView(R.layout.upgrade_dialog);
            int popupWidthPix = (int) getResources().getDimension(R.dimen.popup_width);
            updateDialog.getWindow().setLayout(popupWidthPix, ViewGroup.LayoutParams.WRAP_CONTENT);
            updateDialog.setCancelable(true);
            updateDialog.setCanceledOnTouchOutside(true);

            if (whatsNews != null) {
                TextView title = (TextView) updateDialog.findViewById(R.id.title);
                title.setText(whatsNews.get(0));
                TextView content = (TextView) updateDialog.findViewById(R.id.content);
                content.setMovementMethod(ScrollingMovementMethod.getInstance());
                StringBuilder builder = new StringBuilder();
                for (int i = 1; i < whatsNews.size(); i++) {
                    String whatsNew = whatsNews.get(i);
                    builder.append(i).append("、").append(whatsNew).append("\n\n");
                }
                content.setText(builder.toString());
            }
            updateDialog.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    updateDialog.dismiss();
                }
            });

            updateDialog.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Confirm goes through checkNetwork, which may ask before downloading, then
                    // closes this dialog.
                    checkNetwork(downloadLink);
                    updateDialog.dismiss();
                }
            });

            try {
                updateDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // The chain is only told of the dismissal while tab 0 is current.
                        if (getCurrentPos() == 0) {
                            DialogChain.notifyDialogDismiss("UPDATE_DIALOG");
                        }
                    }
                });
                DialogChain.addDialogToChain(updateDialog, "UPDATE_DIALOG");
            } catch (Exception e) {
            }
        }
    }

    /**
     * The capture callback looks up the top activity when the screenshot arrives and, if it
     * implements ScreenShotListener, posts the call through mHandler so it runs on the main
     * thread. If MainActivity has been collected by then, MainHandler drops the post.
     */
    private void registerScreenShot() {
        ssReceiver = new com.alvetro.niuwa.logic.screenshot.ScreenShotReceiver(this);
        ssReceiver.setCallback(new com.alvetro.niuwa.logic.screenshot.ScreenShotReceiver.ScreenShotCallback() {
            @Override
            public void onScreenShotTaken(final String imgPath) {
                final Activity topActivity = com.alvetro.niuwa.logic.screenshot.TopActivityHolder.getInstance().getTopActivity();
                if (topActivity instanceof com.alvetro.niuwa.logic.screenshot.ScreenShotListener) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            ((com.alvetro.niuwa.logic.screenshot.ScreenShotListener) topActivity).onScreenShot(imgPath);
                        }
                    });
                }
            }
        });
        ssReceiver.startListening();
    }

    private BaseNoticeDialog networkDlg;
    /**
     * Decides whether to ask before starting the upgrade. Once
     * MyApplication.ApkResNoneWifiDownloadEnable is true the prompt is skipped; otherwise only
     * network type 2 from NetworkUtil shows DownloadNetworkDialog, and any other type starts the
     * upgrade at once.
     */
    private void checkNetwork(final String downloadLink) {
        if (!MyApplication.ApkResNoneWifiDownloadEnable) {
            int type = NetworkUtil.getNetworkType(this);
            if (type == 2) {
                networkDlg = DownloadNetworkDialog.getInstance(getSupportFragmentManager());
                networkDlg.showDialog(getSupportFragmentManager());
                networkDlg.setButtonClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        switch (view.getId()) {
                            case R.id.cancel:
                                // Cancel stores false and confirm stores true, so after a confirm
                                // later upgrades in this process skip the prompt.
                                MyApplication.ApkResNoneWifiDownloadEnable = false;
                                if (networkDlg != null && networkDlg.isAdded()) {
                                    networkDlg.dismissAllowingStateLoss();
                                }
                                break;
                            case R.id.confirm:
                                MyApplication.ApkResNoneWifiDownloadEnable = true;
                                mPresenter.doAppUpGrade(downloadLink);
                                if (networkDlg != null && networkDlg.isAdded()) {
                                    networkDlg.dismissAllowingStateLoss();
                                }
                                break;
                        }
                    }
                });
            } else {
                mPresenter.doAppUpGrade(downloadLink);
            }
        } else {
            mPresenter.doAppUpGrade(downloadLink);
        }
    }

    /**
     * 更新真正的指示器红点状态
     */
    public void showIndicatorRedDot(boolean isNeedShow) {
        if (mTabHost != null) {
            View tabChild = mTabHost.getTabWidget().getChildTabViewAt(2);
            ImageView redDot = (ImageView)tabChild.findViewById(R.id.bottom_tab_red_dot);
            if (redDot != null) {
                redDot.setVisibility(isNeedShow ? View.VISIBLE : View.GONE);
            }
        }
    }

    public void showIndicatorRecRedDot(boolean isNeedShow) {
    }

    /**
     * The settings page is looked up by tag "2". If it is not created yet, the dot is retried a
     * second later through MSG_SHOW_SETTING_MSG_DOT, again and again until it exists; the retry
     * always asks to show the dot, since showSettingMessageRedDot sends arg1 1 whatever isNeedShow
     * was.
     */
    public void showFragmentMessageDot(boolean isNeedShow) {
        if (mFragmentManager != null) {
            Fragment fragment = mFragmentManager.findFragmentByTag("2");
            if (fragment instanceof SettingPageFragment) {
                ((SettingPageFragment) fragment).showRedDot(isNeedShow);
            } else {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mHandler.removeCallbacks(this);
                        showSettingMessageRedDot();
                    }
                }, 1000);
            }
        }
    }

    /**
     * Unlike the message dot, a missing settings fragment drops the request with no retry.
     */
    public void showFragmentFeedBackDot(boolean isNeedShow) {
        if (mFragmentManager != null) {
            Fragment fragment = mFragmentManager.findFragmentByTag("2");
            if (fragment instanceof SettingPageFragment) {
                ((SettingPageFragment) fragment).showFeedBackRedDot(isNeedShow);
            }
        }
    }

    /**
     * Undoes what onResume adds: the push listener, the analytics session and debug monitoring, so
     * push notices reach onNotifyReceived only while this screen is resumed.
     */
    @Override
    protected void onPause() {
        super.onPause();

        JPushReceiver.removeNotifyListener(this);
        MobclickAgent.onPause(this);
        if (this.mAngryModeHelper != null) {
            this.mAngryModeHelper.stopMonitoring();
        }
    }

    @Override
    protected void onDestroy() {
        // The deep-link instance from onCreate owns none of the receivers or the presenter, so it
        // only calls super.
        if (onCreateFinish) {
            super.onDestroy();
        } else {
            com.alvetro.niuwa.logic.analytics.AnalyticsTracker.getInstance().trackEvent("App Close");
            // Closes every activity in ActivityStack before this one tears down, then clears the
            // shared audio and video players.
            ActivityStack.getInstance().finishAll();
            super.onDestroy();
            com.alvetro.niuwa.logic.playback.AudioPlayManager.getInstance().clearAll();
            VideoPlayManager.getInstance().clearAll();
            // Wrapped because oneMoreClickExit may already have unregistered this receiver, and
            // unregistering twice throws.
            if (null != mHomeKeyEventReceiver) {
                try {
                    unregisterReceiver(mHomeKeyEventReceiver);
                } catch (Exception e) {
                }
            }
            mPresenter.unRegisterAll();
            unregisterReceiver(mConnReceiver);
            unRegisterReceiver();
            // Drops every queued message and Runnable, including the delayed red-dot and dialog
            // retries, so none of them runs after destroy.
            mHandler.removeCallbacksAndMessages(null);
            if (null != mPresenter) {
                mPresenter.releaseRef();
            }
            ReviewDialogManager.getInstance(this).clearDialogContext();
            if (ssReceiver != null) {
                ssReceiver.release();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        JPushReceiver.addNotifyListener(this);
        MobclickAgent.onResume(this);
        // Asks the presenter for its globe data on every resume, not just once at creation.
        mPresenter.requestGlobe();
        if (this.mAngryModeHelper != null) {
            this.mAngryModeHelper.startMonitoring();
        }

    }

    /**
     * Called from onCreate with the launch intent and by the system for later ones; setIntent
     * keeps getIntent current. Each call asks for a version check and registers the presenter
     * again before routing any deep link.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        setIntent(intent);

        mPresenter.checkVersion();
        mPresenter.registerAll();
        checkGuaCoinShowRedDot();

        // A URL found in the intent is reported first, then the whole intent is routed with this
        // activity's fragment manager.
        final String url = com.alvetro.niuwa.logic.deeplink.DeepLinkRouter.extractUrl(intent);
        if (!TextUtils.isEmpty(url)) {
            com.alvetro.niuwa.logic.deeplink.DeepLinkRouter.onUrlReceived(url);
        }
        com.alvetro.niuwa.logic.deeplink.DeepLinkRouter.routeIntent(intent, this, getSupportFragmentManager());
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     *
     * 原生的view布局
     */

    private View generateBottomBarItem() {
        int size = getResources().getDimensionPixelOffset(R.dimen.bottom_bar_height);
        RelativeLayout parent = new RelativeLayout(this);
        parent.setMinimumHeight(size);
        RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                size);

        // Image
        ImageView icon = new ImageView(this);
        icon.setId(R.id.bottom_tab_icon);
        icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
        rl.addRule(RelativeLayout.CENTER_IN_PARENT);
        rl.height = size;
        rl.width = size;
        parent.addView(icon, rl);

        //add red dot view
        RelativeLayout.LayoutParams rl1 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        ImageView redDot = new ImageView(this);
        redDot.setId(R.id.bottom_tab_red_dot);
        redDot.setImageResource(R.drawable.message_dot_small);
        // These rules refer to the icon by id, so the icon must carry R.id.bottom_tab_icon, as set
        // above.
        rl1.addRule(RelativeLayout.ALIGN_RIGHT, R.id.bottom_tab_icon);
        rl1.addRule(RelativeLayout.ALIGN_TOP, R.id.bottom_tab_icon);
        rl1.setMargins(0, DensityUtil.dp2px(4.0F), DensityUtil.dp2px(4.0F), 0);
        parent.addView(redDot, rl1);

        return parent;
    }
    /**
     *
     * 获取底部的tab view
     *
     */

    private View getTabView(int index, int icon) {
        // The dot starts hidden and the tab index is kept as the view's tag.
        View view = generateBottomBarItem();
        ImageView indicator = (ImageView) view.findViewById(R.id.bottom_tab_icon);
        ImageView redDot = (ImageView) view.findViewById(R.id.bottom_tab_red_dot);
        redDot.setVisibility(View.GONE);
        indicator.setImageResource(icon);
        view.setTag(Integer.valueOf(index));
        return view;
    }

    /**
     * Runs once the home stub is inflated, since the tab host lives in that layout.
     */
    private void initHomeUI() {
        mFragmentManager = getSupportFragmentManager();
        dpdlgFragment = DownloadProgressDialog.getInstance(mFragmentManager);
        mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);

        // Fragments go into android.R.id.tabcontent; tab ids are the index strings, and other
        // methods look fragments up by these same strings.
        mTabHost.setup(this, getSupportFragmentManager(), android.R.id.tabcontent);
        mTabHost.getTabWidget().setDividerDrawable(null);

        // Clears any earlier tabs before adding, so running setup again does not add a second set.
        if (mTabHost.getChildCount() > 0) {
            mTabHost.clearAllTabs();
        }

        final int count = TAB_ICONS.length;
        for (int i = 0; i < count; i++) {
            TabHost.TabSpec tabSpec = mTabHost.newTabSpec("" + i).setIndicator(getTabView(i, TAB_ICONS[i]));
            switch (i) {
                case 0:
                    mTabHost.addTab(tabSpec, BabyInitiationMainFragment.class, null);
                    break;
                case 1:
                    mTabHost.addTab(tabSpec, DiscoveryFragment.class, null);
                    break;
                case 2:
                    mTabHost.addTab(tabSpec, SettingPageFragment.class, null);
                    break;
            }

            mTabHost.getTabWidget().getChildAt(i).setBackgroundResource(R.drawable.bottom_bar);
        }

        mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                try {
                    // The tab id is parsed back to its index; a non-numeric id would throw and be
                    // swallowed, leaving mCurrentPos unchanged.
                    final int pos = Integer.valueOf(tabId);
                    mCurrentPos = pos;

                    // The report runs REPORT_DELAY_TIME ms later and looks the fragment up only
                    // then; if none is found, reportToAmplitude sends nothing.
                    mTabHost.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mTabHost.removeCallbacks(this);
                            reportToAmplitude(pos);
                        }
                    }, REPORT_DELAY_TIME);
                } catch (Exception e) {

                }
            }
        });
        // && binds before ||, so this reads (!shouldShowGuide && hasGuavatarMask) ||
        // hasBabyHomeGuideMask || hasParentHomeGuideMask; with shouldShowGuide true the check
        // still passes when either home guide mask is set. MainHandler uses the same test before
        // showing the update dialog.
        if (!GuideMaskPrefs.getInstance().shouldShowGuide() && GuideMaskPrefs.getInstance().hasGuavatarMask() ||
                GuideMaskPrefs.getInstance().hasBabyHomeGuideMask() ||
                GuideMaskPrefs.getInstance().hasParentHomeGuideMask()) {
            checkOppoPermission();
        }
    }
    /**
     * Only acts when SystemUtils.isOppo() holds and notifications are off. The default of 0 lets
     * the first check through; after a show at time T the next is allowed once now minus T exceeds
     * 259,200,000 ms. The time is saved when the dialog is shown, not when it is closed.
     */
    public void checkOppoPermission() {
        if (SystemUtils.isOppo()) {
            NotificationManagerCompat nmc = NotificationManagerCompat.from(this);
            if (!nmc.areNotificationsEnabled()) {
                long oppoPermissionTime = PrefsUtils.getLong("SHOW_OPPO_PERMISSION_DIALOG_TIME", 0L);
                // Show again at most every three days
                if (System.currentTimeMillis() - oppoPermissionTime > 259200000L) {
                    PermissionSettingDialog dialog = PermissionSettingDialog.getInstance(getSupportFragmentManager());
                    dialog.showDialog(getSupportFragmentManager());
                    PrefsUtils.putLongAsync("SHOW_OPPO_PERMISSION_DIALOG_TIME", System.currentTimeMillis());
                }
            }
        }
    }

    /**
     * 首页显示提示mask
     */
    public void showMask(boolean isHighAge) {
        boolean hasShowedMask = PrefsUtils.getBoolean("SHOW_MASK_VIEW", false);
        if (!hasShowedMask) {
            MainMaskView maskView = new MainMaskView(getContext(), isHighAge);
            maskView.setOnDismissListener(new MainMaskView.MaskDismissListener() {
                @Override
                public void onDismiss() {
                    PrefsUtils.putBooleanAsync("SHOW_MASK_VIEW", true);
                }
            });
            if (mTabHost != null) {
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT);
                mTabHost.addView(maskView, lp);
            }
        }
    }
    /*
     * 不同页面适应不同的打点事件
     */
    private void reportToAmplitude(int index) {
        FragmentManager fm = getSupportFragmentManager();
        Fragment selectedFragment = fm.findFragmentByTag(String.valueOf(index));
        if (selectedFragment instanceof BabyInitiationMainFragment) {
            ((BabyInitiationMainFragment) selectedFragment).reportToAmplitde();
        } else if (selectedFragment instanceof DiscoveryFragment) {
            ((DiscoveryFragment) selectedFragment).reportToAmplitde();
        } else {
            if (selectedFragment instanceof SettingPageFragment) {
                Map<String, Object> mapAmp = new HashMap<>();
                mapAmp.put("View", "Self");
                com.alvetro.niuwa.logic.analytics.AnalyticsTracker.getInstance().trackEvent("Profile View", mapAmp);
            }
        }
    }


    /**
     * Each regain of focus reports the current tab again, such as after a dialog or another
     * activity closes.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            reportToAmplitude(mCurrentPos);
        }
    }

    /**
     * Push notices only mark red dots for a logged-in user.
     */
    @Override
    public void onNotifyReceived() {
        if (UserInfoManager.getInstance().isLoggedIn()) {
            showRedDot();
        }
    }

    /**
     * Back always consumes the key: it pops the top fragment back stack entry if there is one,
     * otherwise it runs the press-twice-to-exit check. An exception while popping is printed and
     * the key is still consumed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            FragmentManager fm = getSupportFragmentManager();
            int backStackCount = fm.getBackStackEntryCount();
            if (backStackCount > 0) {
                int index = backStackCount - 1;
                try {
                    FragmentManager.BackStackEntry backEntry = fm.getBackStackEntryAt(index);
                    // Leaving an entry whose name contains "UnitFragment" clears the shared
                    // sub-course flag before the pop.
                    if (null != backEntry && backEntry.getName().contains("UnitFragment")) {
                        S_IS_SUB_COURSE_VISIBLE = false;
                    }

                    fm.popBackStackImmediate();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                oneMoreClickExit();
            }
            ret = true;
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }
    /**
     * lastTime starts at 0, so the first back press always shows the hint. With a first press at
     * 10,000 ms, a second at 11,500 ms is 1,500 ms later, under MAX_WAIT_TIME, and exits; a second
     * at 12,500 ms is 2,500 ms later, shows the hint again and becomes the new lastTime.
     */
    private void oneMoreClickExit() {
        long thisTime = System.currentTimeMillis();
        if (thisTime - lastTime < MAX_WAIT_TIME) {
            // Exit unregisters the home-key receiver, closes a showing update dialog and shuts
            // down PreloadHelper before finishing.
            if (null != mHomeKeyEventReceiver) {
                try {
                    unregisterReceiver(mHomeKeyEventReceiver);
                } catch (Exception e) {
                }
            }
            if (updateDialog != null && updateDialog.isShowing()) {
                updateDialog.dismiss();
            }
            PreloadHelper.getInstance().shutDown();
            finish();
        } else {
            lastTime = thisTime;
            SystemMsgService.show("再按一次退出星星乐园");
        }
    }

    public int getCurrentPos () {
        return mCurrentPos;
    }

    /**
     * Tab index 2 is the settings page, per TAB_ICONS order.
     */
    public boolean isCurrentOnMyPage() {
        return mCurrentPos == 2;
    }

    private ViewStub mHomeViewStub;

    /**
     * Inflates the home layout from its stub and builds the tabs. After inflation the stub is no
     * longer in the hierarchy, so a later call finds null and keeps the existing tabs, but still
     * runs the rate-dialog, red-dot and event-observer steps.
     */
    private void showHomeView() {
        mHomeViewStub = (ViewStub) findViewById(R.id.home_view_stub);
        if (null != mHomeViewStub) {
            mHomeViewStub.setLayoutResource(R.layout.home_view_layout);
            mHomeViewStub.inflate();
            initHomeUI();
        }

        // The rate request depends on age group and guide masks: over two needs shouldShowGuide
        // false and the baby home mask, one to two needs the parent lesson mask, and the rest need
        // the baby home mask. It goes through MSG_SHOW_RATE_DLG, and showRateDialog still requires
        // tab 0.
        if (UserInfoManager.getInstance().isBabyOlderThanTwo()) {
            if (!GuideMaskPrefs.getInstance().shouldShowGuide() && GuideMaskPrefs.getInstance().hasBabyHomeGuideMask()) {
                mHandler.sendEmptyMessage(MSG_SHOW_RATE_DLG);
            }
        } else if (UserInfoManager.getInstance().isBabyAgeOneToTwo()) {
            if (GuideMaskPrefs.getInstance().hasParentLessonGuideMask()) {
                mHandler.sendEmptyMessage(MSG_SHOW_RATE_DLG);
            }
        } else {
            if (GuideMaskPrefs.getInstance().hasBabyHomeGuideMask()) {
                mHandler.sendEmptyMessage(MSG_SHOW_RATE_DLG);
            }
        }

        // A logged-out user whose FIRST_START pref is unset or true gets the settings tab dot.
        if (!UserInfoManager.getInstance().isLoggedIn() && PrefsUtils.getBoolean("FIRST_START", true)) {
            showSettingTabRedDot();
        }
        addEventObserver();
    }

    /**
     * A logged-in user with babies and either a mobile or WeChat reaches the home view; anyone
     * else is sent to onboarding or phone registration first.
     */
    private void checkOnBoarding() {
        UserInfoManager ac = UserInfoManager.getInstance();
        if (ac.isLoggedIn()) {
            // Each onboarding branch returns early, so showHomeView only runs when no activity was
            // launched; otherwise the result comes back through onActivityResult.
            if (!ac.hasBabies()) {
                Intent intent = OnBoardingIntentHelper.newBabyOnBoardIntent(this);
                startActivityForResult(intent, REQUEST_CODE_ADD_BABY);
                return;
            } else if (!ac.hasMobile() && !ac.isWechat()) {
                Intent intent = OnBoardingIntentHelper.makeIntentForWxRegistration(this);
                startActivityForResult(intent, REQUEST_CODE_FULLFILL_PHONE);
                return;
            }
        } else {
            Intent intent = OnBoardingIntentHelper.newBabyOnBoardIntent(this);
            startActivityForResult(intent, REQUEST_CODE_ADD_BABY);
            return;
        }
        showHomeView();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_ADD_BABY:
                if (resultCode == Activity.RESULT_OK
                        || resultCode == Activity.RESULT_CANCELED) {
                    showHomeView();
                    changeTabToHome();
                } else if (resultCode == 34952) {
                    onBackPressed();
                }
                break;
            case REQUEST_CODE_FULLFILL_PHONE:
                showHomeView();
                break;
            case REQUEST_CODE_LOGIN:
                updateStart();
                break;
        }
    }

    /**
     * Needs mTabHost, so it must follow showHomeView, as in onActivityResult.
     */
    private void changeTabToHome() {
        mCurrentPos = 0;
        mTabHost.setCurrentTab(0);
    }

    /**
     * Queued so the treasure is only posted once the tab host exists; MSG_SHOW_TREASURE re-queues
     * itself every second until then.
     */
    @Override
    public void showTreasure(GlobeTemplate.Treasure treasure) {
        Message msg = mHandler.obtainMessage(MSG_SHOW_TREASURE);
        msg.obj = treasure;
        msg.sendToTarget();
    }

    /**
     * Posts the treasure on RxBus with type 4129 for whichever subscriber handles it.
     */
    private void showRealTreasure(GlobeTemplate.Treasure treasure) {
        RxBus.getInstance().post(new TreasureEvent(treasure, 4129));
    }

    @Override
    public void onDataMigration() {
        mHandler.sendEmptyMessage(MSG_SHOW_MIGRATION_DLG);
    }

    @Override
    public void onFinishMigration() {
        mHandler.sendEmptyMessage(MSG_HIDE_MIGRATION_DLG);
    }

    /**
     * Hides the block dialog, shows a message and, 500 ms later, restarts: an alarm set 100 ms
     * ahead reopens MainActivity, then the process kills itself. The alarm must be set first,
     * since nothing runs after killProcess; FLAG_CANCEL_CURRENT replaces any earlier pending
     * intent with the same request code.
     */
    @Override
    public void onFinishUserMigration() {
        mHandler.sendEmptyMessage(MSG_HIDE_MIGRATION_DLG);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                SystemMsgService.show("数据迁移后将重启");
            }
        });
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent mStartActivity = new Intent(MainActivity.this, MainActivity.class);
                int mPendingIntentId = 123456;
                PendingIntent mPendingIntent = PendingIntent.getActivity(MainActivity.this, mPendingIntentId, mStartActivity,
                        PendingIntent.FLAG_CANCEL_CURRENT);
                AlarmManager mgr = (AlarmManager) MainActivity.this.getSystemService(Context.ALARM_SERVICE);
                mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        }, 500);
    }

    private Dialog migrationDlg;
    /**
     * Dismisses one still showing before replacing it, so at most one is up; the user cannot
     * cancel it and only MSG_HIDE_MIGRATION_DLG closes it.
     */
    public void showMigrationBlockDlg() {
        if (migrationDlg != null && migrationDlg.isShowing()) {
            migrationDlg.dismiss();
        }
        migrationDlg = new Dialog(this, R.style.FullScreenDialog);
        migrationDlg.setContentView(R.layout.data_migration_dialog);
        migrationDlg.setCancelable(false);
        migrationDlg.setCanceledOnTouchOutside(false);
        try {
            migrationDlg.show();
        } catch (Exception e) {
            // The activity may no longer be running
        }
    }

    @Override
    public void showRedDot() {
        shouldRecvNotifShowRedDot = true;
        showSettingTabRedDot();
        showSettingMessageRedDot();
    }

    @Override
    public void showRecommendRedDot(boolean val) {
        // Only a true value queues a message; false does nothing.
        if (val) {
            Message msg = mHandler.obtainMessage(MSG_SHOW_RECOMMEND_RED_DOT);
            msg.arg1 = 1;
            msg.sendToTarget();
        }
    }

    /**
     * These helpers each queue a MainHandler message with arg1 1 to show or 0 to hide, so the
     * change waits until the tab host exists.
     */
    private void showSettingFeedBackRedDot() {
        Message msg = mHandler.obtainMessage(MSG_SHOW_SETTING_FEEDBACK_RED_DOT);
        msg.arg1 = 1;
        msg.sendToTarget();
    }

    private void hideSettingFeedBackRedDot() {
        Message msg = mHandler.obtainMessage(MSG_SHOW_SETTING_FEEDBACK_RED_DOT);
        msg.arg1 = 0;
        msg.sendToTarget();
    }

    private void showSettingMessageRedDot() {
        Message msg = mHandler.obtainMessage(MSG_SHOW_SETTING_MSG_DOT);
        msg.arg1 = 1;
        msg.sendToTarget();
    }

    private void showSettingTabRedDot() {
        Message msg = mHandler.obtainMessage(MSG_SHOW_RED_DOT);
        msg.arg1 = 1;
        msg.sendToTarget();
    }

    @Override
    public void hideRedDot() {
        shouldRecvNotifShowRedDot = false;
    }

    @Override
    public void handleUpdate(String url, ArrayList<String> whatsNews) {
        // Saves the URL in AppContext and hands link and notes to MSG_SHOW_UPDATE_DLG, which
        // builds the dialog only if the guide test passes.
        AppContext.setDownloadUrl(url);
        Bundle data = new Bundle();
        data.putString("UPGRADE_LINK", url);
        data.putStringArrayList("UPGRADE_WHATSNEW", whatsNews);
        Message msg = mHandler.obtainMessage(MSG_SHOW_UPDATE_DLG);
        msg.setData(data);
        msg.sendToTarget();
    }

    @Override
    public void updateApkDownloadProgress(int percent) {
        // Ignored while the progress dialog is unset; it is only created in initHomeUI.
        if (null != dpdlgFragment) {
            dpdlgFragment.setProgress(percent);
        }
    }

    @Override
    public void showApkDownloadProgress() {
        // isAdded keeps a second call from adding the same dialog fragment twice.
        if (null != dpdlgFragment && !dpdlgFragment.isAdded()) {
            dpdlgFragment.showDialog(mFragmentManager);
        }
    }

    @Override
    public void apkDownloadComplete(final String path) {

        // Waits 500 ms before closing the progress dialog and starting the install, posted on the
        // root view so it runs on the main thread.
        mRootContainer.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (null != dpdlgFragment) {
                    dpdlgFragment.dismissAllowingStateLoss();
                }
                AgeUtil.installApk(MainActivity.this, path);
            }
        }, 500);
    }

    @Override
    public void apkDownloadFailed() {
        dpdlgFragment.dismissAllowingStateLoss();
        SystemMsgService.show("网络不给力，请稍后再试");
    }

    @Override
    public void newStart() {
        checkOnBoarding();
    }

    @Override
    public void updateStart() {
        UserInfoManager ac = UserInfoManager.getInstance();
        if (ac.isLoggedIn()) {
            if (ac.isGuest()) {
                if (ac.hasBabies()) {
                    if (!ac.hasMobile()) {
                        Intent intent = OnBoardingIntentHelper.makeIntentForWxRegistration(this);
                        startActivityForResult(intent, REQUEST_CODE_FULLFILL_PHONE);
                    }
                } else {
                    Intent intent = OnBoardingIntentHelper.newBabyOnBoardIntent(this);
                    startActivityForResult(intent, REQUEST_CODE_ADD_BABY);
                }
            } else {
                if (!ac.hasBabies()) {
                    Intent intent = OnBoardingIntentHelper.newBabyOnBoardIntent(this);
                    startActivityForResult(intent, REQUEST_CODE_ADD_BABY);
                } else if (!ac.hasMobile() && !ac.isWechat()) {
                    Intent intent = OnBoardingIntentHelper.makeIntentForWxRegistration(this);
                    startActivityForResult(intent, REQUEST_CODE_FULLFILL_PHONE);
                } else {
                    showHomeView();
                }
            }
        } else {
            Intent intent = OnBoardingIntentHelper.newBabyOnBoardIntent(this);
            startActivityForResult(intent, REQUEST_CODE_ADD_BABY);
        }
    }

    @Override
    public void normalStart() {
        UserInfoManager ac = UserInfoManager.getInstance();
        if (ac.isLoggedIn()) {
            if (ac.isGuest()) {
                if (!ac.hasBabies()) {
                    Intent intent = OnBoardingIntentHelper.newBabyOnBoardIntent(this);
                    startActivityForResult(intent, REQUEST_CODE_ADD_BABY);
                    return;
                }
            } else {
                if (!ac.hasBabies()) {
                    Intent intent = OnBoardingIntentHelper.newBabyOnBoardIntent(this);
                    startActivityForResult(intent, REQUEST_CODE_ADD_BABY);
                    return;
                }
            }
            showHomeView();
        } else {
            Intent i = OnBoardingIntentHelper.newBabyOnBoardIntent(this);
            startActivityForResult(i, REQUEST_CODE_ADD_BABY);
        }
    }

    /**
    *
    * 添加监听事件
    *
    */

    private void addEventObserver() {
        // Subscribes to SourceEvent on RxBus and keeps the subscription in the base activity's
        // list. Type 2457 calls the presenter's doReAuth and type 4097 calls onLoginSucceed; other
        // types and any error are ignored. showHomeView calls this each time it runs.
        getSubscriptions().add(
                  RxBus.getInstance().toObservable(SourceEvent.class).subscribe(new Action1<SourceEvent>() {
                      @Override
                      public void call(SourceEvent sourceEvent) {
                          handleEvent(sourceEvent);
                      }

                      public void handleEvent(SourceEvent loginEvent) {
                          switch (loginEvent.eventType) {

                          case 2457:
                              mPresenter.doReAuth();
                              break;

                          case 4097:
                              onLoginSucceed();
                              break;

                          default:
                              break;
                          }
                      }
                   },
                  new Action1<Throwable>() {
                      @Override
                      public void call(Throwable throwable) {
                          handleError(throwable);
                      }

                      public void handleError(Throwable throwable) {
                      }
                  }
              ));
    }

    /**
     * Opens add-baby only if clickAddBaby is set and the user still has no babies, then clears the
     * flag so it happens once.
     */
    public void onLoginSucceed() {
        if (clickAddBaby && !UserInfoManager.getInstance().hasBabies()) {
            showAddBabyPage();
            clickAddBaby = false;
        }
    }

    /**
     * Started without a request code, so onActivityResult never sees its return, unlike the
     * onboarding launches above.
     */
    public void showAddBabyPage() {
        Intent intent = OnBoardingIntentHelper.newBabyOnBoardIntent(this);
        startActivity(intent);
        overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
    }

    /**
     * Fixed answers for PrepareInteractResView.CallBack: visible and paid are always true, stopped
     * is always false, and the two actions do nothing.
     */
    @Override
    public boolean isInteractCourseFragmentVisible() {
        return true;
    }

    @Override
    public void exitCurrentSubCourse() {
    }

    @Override
    public void enableInnerContainer() {
    }

    @Override
    public boolean hasCoursePay() {
        return true;
    }

    @Override
    public boolean hasStop() {
        return false;
    }

    /**
     * Holds the activity weakly so queued and delayed messages do not keep it alive. It overrides
     * dispatchMessage, not handleMessage, so every message and posted Runnable passes the null
     * check first; Runnables carry what 0 and reach super.dispatchMessage in the default case.
     */
    static class MainHandler extends Handler {
        private WeakReference<MainActivity> activityRef;
        public MainHandler(MainActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }
        @Override
        public void dispatchMessage(Message msg)
        {
            // The activity has already been collected
            if (activityRef.get() == null)
                return;

            switch (msg.what) {
                case MSG_SHOW_UPDATE_DLG:
                    // While isAddBabyDlgShowing is set, the request is re-queued after 1 s with
                    // the same bundle, and removeMessages first keeps at most one pending.
                    // Otherwise it shows only if the same guide test as in initHomeUI passes, and
                    // is dropped if not.
                    if (activityRef.get().isAddBabyDlgShowing) {
                        activityRef.get().mHandler.removeMessages(MSG_SHOW_UPDATE_DLG);
                        Message msg_new = activityRef.get().mHandler.obtainMessage(MSG_SHOW_UPDATE_DLG);
                        Bundle bundle = msg.getData();
                        msg_new.setData(bundle);
                        activityRef.get().mHandler.sendMessageDelayed(msg_new, 1000);
                    } else {
                        if (!GuideMaskPrefs.getInstance().shouldShowGuide() && GuideMaskPrefs.getInstance().hasGuavatarMask() ||
                                GuideMaskPrefs.getInstance().hasBabyHomeGuideMask() ||
                                GuideMaskPrefs.getInstance().hasParentHomeGuideMask()) {
                            activityRef.get().showUpdateDialog(msg.getData());
                        }
                    }
                    break;
                case MSG_SHOW_RATE_DLG:
                    if (activityRef.get().isAddBabyDlgShowing) {
                        activityRef.get().mHandler.removeMessages(MSG_SHOW_RATE_DLG);
                        Message msg_new = activityRef.get().mHandler.obtainMessage(MSG_SHOW_RATE_DLG);
                        msg_new.obj = msg.obj;
                        activityRef.get().mHandler.sendMessageDelayed(msg_new, 1000);
                    } else {
                        activityRef.get().showRateDialog();
                    }
                    break;

                case MSG_SHOW_MIGRATION_DLG:
                    activityRef.get().showMigrationBlockDlg();
                    break;

                case MSG_HIDE_MIGRATION_DLG:
                    if (activityRef.get().migrationDlg != null) {
                        activityRef.get().migrationDlg.dismiss();
                    }
                    break;


                // The red-dot cases share one pattern: with no tab host yet, remove pending copies
                // and send again after 500 ms with the same arg1; once it exists, clear leftovers
                // and treat arg1 1 as show and anything else as hide. A dot sent before
                // showHomeView retries every 500 ms until initHomeUI sets mTabHost.
                case MSG_SHOW_RED_DOT:
                    if (activityRef.get().mTabHost == null) {
                        activityRef.get().mHandler.removeMessages(MSG_SHOW_RED_DOT);
                        Message msg_new = activityRef.get().mHandler.obtainMessage(MSG_SHOW_RED_DOT);
                        msg_new.arg1 = msg.arg1;
                        activityRef.get().mHandler.sendMessageDelayed(msg_new, 500);
                    } else {
                        activityRef.get().mHandler.removeMessages(MSG_SHOW_RED_DOT);
                        activityRef.get().showIndicatorRedDot(msg.arg1 == 1);
                    }
                    break;

                case MSG_SHOW_RECOMMEND_RED_DOT:
                    if (activityRef.get().mTabHost == null) {
                        activityRef.get().mHandler.removeMessages(MSG_SHOW_RECOMMEND_RED_DOT);
                        Message msg_new = activityRef.get().mHandler.obtainMessage(MSG_SHOW_RECOMMEND_RED_DOT);
                        msg_new.arg1 = msg.arg1;
                        activityRef.get().mHandler.sendMessageDelayed(msg_new, 500);
                    } else {
                        activityRef.get().mHandler.removeMessages(MSG_SHOW_RECOMMEND_RED_DOT);
                        activityRef.get().showIndicatorRecRedDot(msg.arg1 == 1);
                    }
                    break;

                case MSG_SHOW_SETTING_MSG_DOT:
                    if (activityRef.get().mTabHost == null) {
                        activityRef.get().mHandler.removeMessages(MSG_SHOW_SETTING_MSG_DOT);
                        Message msg_new = activityRef.get().mHandler.obtainMessage(MSG_SHOW_SETTING_MSG_DOT);
                        msg_new.arg1 = msg.arg1;
                        activityRef.get().mHandler.sendMessageDelayed(msg_new, 500);
                    } else {
                        activityRef.get().mHandler.removeMessages(MSG_SHOW_SETTING_MSG_DOT);
                        activityRef.get().showFragmentMessageDot(msg.arg1 == 1);
                    }
                    break;

                case MSG_SHOW_SETTING_FEEDBACK_RED_DOT:
                    if (activityRef.get().mTabHost == null) {
                        activityRef.get().mHandler.removeMessages(MSG_SHOW_SETTING_FEEDBACK_RED_DOT);
                        Message msg_new = activityRef.get().mHandler.obtainMessage(MSG_SHOW_SETTING_FEEDBACK_RED_DOT);
                        msg_new.arg1 = msg.arg1;
                        activityRef.get().mHandler.sendMessageDelayed(msg_new, 500);
                    } else {
                        activityRef.get().mHandler.removeMessages(MSG_SHOW_SETTING_FEEDBACK_RED_DOT);
                        activityRef.get().showFragmentFeedBackDot(msg.arg1 == 1);
                    }
                    break;

                // Retries every second like the other cases but does not clear pending copies when
                // it finally runs.
                case MSG_SHOW_TREASURE:
                    if (activityRef.get().mTabHost == null) {
                        activityRef.get().mHandler.removeMessages(MSG_SHOW_TREASURE);
                        Message msg_new = activityRef.get().mHandler.obtainMessage(MSG_SHOW_TREASURE);
                        msg_new.obj = msg.obj;
                        activityRef.get().mHandler.sendMessageDelayed(msg_new, 1000);
                    } else {
                        activityRef.get().showRealTreasure((GlobeTemplate.Treasure) msg.obj);
                    }
                    break;
                default:
                    super.dispatchMessage(msg);
            }
        }
    }


    /**
     * Holds the activity weakly; the string constants name the reason extra of
     * ACTION_CLOSE_SYSTEM_DIALOGS and two of its values.
     */
    static class HomeKeyReceiver extends BroadcastReceiver {
        static String REASON_EXTRA = "reason";
        static String HOME_KEY_REASON = "homekey";
        static String RECENT_APPS_REASON = "recentapps";

        private WeakReference<MainActivity> activityRef;

        public HomeKeyReceiver(MainActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onReceive(final Context context, Intent intent) {
        }
    }
}
