/*
 * Builds the settings main page and handles everything its rows start: login and logout, profile
 * editing, the update check, sharing, cache cleaning, TV login, CD keys and a daily watch-time
 * picker. All row taps go through one shared click listener that branches on the view id. Cache
 * size is measured and deleted by a CacheManager, which reports back through the two Callback
 * methods at the end. The update check fetches a template on an io thread, compares versions, asks
 * about mobile data if needed and starts DownloadService. A DownloadReceiver registered in
 * onViewCreated and removed in onDetach then drives a progress dialog and installs the APK. RxBus
 * login events show and hide a second progress dialog.
 */
package com.alvetro.niuwa.module.settings.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alvetro.niuwa.AppContext;
import com.alvetro.niuwa.MyApplication;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.base.BaseFragment;
import com.alvetro.niuwa.common.dialog.BaseNoticeDialog;
import com.alvetro.niuwa.common.dialog.DownloadNetworkDialog;
import com.alvetro.niuwa.common.dialog.DownloadProgressDialog;
import com.alvetro.niuwa.common.dialog.ProgressDialogFragment;
import com.alvetro.niuwa.common.dialog.WheelDialogFragment;
import com.alvetro.niuwa.common.util.AgeUtil;
import com.alvetro.niuwa.common.util.CrashReporter;
import com.alvetro.niuwa.common.util.DialogUtils;
import com.alvetro.niuwa.common.util.FileUtils2;
import com.alvetro.niuwa.common.util.GuideMaskPrefs;
import com.alvetro.niuwa.common.util.NetworkUtil;
import com.alvetro.niuwa.common.util.PrefsUtils;
import com.alvetro.niuwa.common.util.StringUtils;
import com.alvetro.niuwa.common.util.SystemUtils;
import com.alvetro.niuwa.common.util.build.SdkConfig;
import com.alvetro.niuwa.common.util.storage.StorageUtils;
import com.alvetro.niuwa.common.util.xutils.ClickManager;
import com.alvetro.niuwa.common.util.xutils.util.CacheManager;
import com.alvetro.niuwa.common.util.xutils.util.PlayTimeLimit;
import com.alvetro.niuwa.common.widget.SafeModeDialogFragment;
import com.alvetro.niuwa.common.widget.StandardExitDialogFragment;
import com.alvetro.niuwa.dialog.LoadingDialog;
import com.alvetro.niuwa.logic.analytics.AnalyticsTracker;
import com.alvetro.niuwa.logic.bus.RxBus;
import com.alvetro.niuwa.logic.bus.event.SourceEvent;
import com.alvetro.niuwa.logic.limit.VideoTimeControl;
import com.alvetro.niuwa.logic.login.UserInfoManager;
import com.alvetro.niuwa.logic.login.push.JlglPushManager;
import com.alvetro.niuwa.logic.network.ApiClient;
import com.alvetro.niuwa.logic.network.json.GlobeTemplate;
import com.alvetro.niuwa.logic.popup.WechatSubscribeManager;
import com.alvetro.niuwa.logic.version.VersionChecker;
import com.alvetro.niuwa.module.aboutus.AboutUsActivity;
import com.alvetro.niuwa.module.album.multi_image_selector.utils.TimeUtils;
import com.alvetro.niuwa.module.mainentrance.presenter.MainPresenter;
import com.alvetro.niuwa.module.onboading.OnBoardingIntentHelper;
import com.alvetro.niuwa.module.settings.CdKeyActivity;
import com.alvetro.niuwa.module.settings.FaqActivity;
import com.alvetro.niuwa.module.settings.SettingsActivity;
import com.alvetro.niuwa.module.settings.login.SignInActivity;
import com.alvetro.niuwa.module.share.ShareDialogFragment;
import com.alvetro.niuwa.module.zxing.activity.CaptureActivity;
import com.alvetro.niuwa.receivers.DownloadReceiver;
import com.alvetro.niuwa.services.DownloadService;
import com.alvetro.niuwa.services.SystemMsgService;
import com.kyleduo.switchbutton.SwitchButton;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import rx.Subscriber;
import rx.schedulers.Schedulers;

public class SettingMainPageFragment extends BaseFragment implements CacheManager.Callback {

    public static final String TAG = SettingMainPageFragment.class.getSimpleName();

    /**
     * Tag that findOrCreateFragment looks up in the FragmentManager, so the fragment must be added
     * under this tag for later lookups to find it.
     */
    public static final String FRAGMENT_TAG = SettingMainPageFragment.class.getCanonicalName();

    /**
     * Request codes for startActivityForResult; only the modify-user-info code is acted on in
     * onActivityResult, while the register code falls into its default branch.
     */
    public static final int REQUEST_CODE_MOBILE_REQUIRED_FOR_MODIFY_USER_INFO = 0x2009;
    public static final int REQUEST_CODE_MOBILE_REQUIRED_FOR_REGISTER = 0x200a;

    /**
     * Id of the last tapped view, written by the click listener and set to -1 when a login
     * succeeds or fails.
     */
    private int clickId;
    /**
     * Assigned in onLogining and dismissed by the login result handlers and by onResume, so it may
     * still hold a dialog from an earlier login attempt.
     */
    private ProgressDialogFragment progressDlg;

    private View mCheckNewContainer;
    private TextView mCheckNewTv;
    private RelativeLayout mCdKeyContainer;
    private TextView mVersionTv;
    private TextView mAboutUsTv;
    private TextView mRegisterTv;
    private TextView mShareUs;
    private TextView mCleanCacheTv;
    private TextView mCleanCache;
    private TextView mPushEnableTv;
    private TextView mFeedBackTv;
    private SwitchButton mNoneWifiSwBtn;
    private SwitchButton mPushEnableSwbtn;
    private RelativeLayout mTvLoginContainer;
    private TextView dailyDurationTv;
    private TextView mTvLogin;
    private LoadingDialog mLoadingProgress;
    /**
     * Created in calCacheSize during onCreateView; its callback is cleared in onDestroy so late
     * results no longer reach this fragment.
     */
    private CacheManager mJlGLCacheFileManager;
    /**
     * Last size string reported by CacheManager; it is sent with the clean-cache analytics event
     * and stays null until the first report arrives.
     */
    private String mTotalSize;
    /**
     * Progress dialog for the APK download, obtained in initUI and driven by the download listener
     * below.
     */
    private DownloadProgressDialog dpdlgFragment;
    private BaseNoticeDialog networkDlg;
    private DownloadReceiver mDownloadReceiver;
    private IntentFilter downloadIntentFilter;
    /**
     * Receives broadcasts from DownloadService; every method only acts when download_type is 2,
     * the value download() puts in its intent, so other downloads on the same action are ignored.
     */
    private DownloadReceiver.DownloadTaskListener mDownloadInterface = new DownloadReceiver.DownloadTaskListener() {

        @Override
        public void onDownloadTaskStop(String id, String url, int download_type) {
        }

        @Override
        public void onDownloadTaskProgress(String id, String url, int download_type,
                                           long progress) {
            if (download_type == 2) {
                if (dpdlgFragment != null) {
                    // Progress arrives as a long and is cast to int for the dialog.
                    dpdlgFragment.setProgress((int) progress);
                }
            }
        }

        @Override
        public void onDownloadTaskError(String mId, String url, int download_type, int errorCode) {
            if (download_type == 2) {
                // On failure the progress dialog is closed and a network-error toast is shown.
                dpdlgFragment.dismissAllowingStateLoss();
                SystemMsgService.show("网络不给力，请稍后再试");
            }
        }

        @Override
        public void onDownloadTaskComplete(String _id, String url, final String full_path, int download_type) {
            if (download_type == 2) {
                if (mCheckNewTv != null) {
                    // Install is posted 500 ms later on a view; the runnable checks isAdded()
                    // again, because the fragment may have been detached during the delay and
                    // getActivity() would then be null.
                    mCheckNewTv.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (dpdlgFragment != null && isAdded()) {
                                dpdlgFragment.dismissAllowingStateLoss();
                                AgeUtil.installApk(getActivity(), full_path);
                            }
                        }
                    }, 500);
                }
            }
        }

        @Override
        public void onDownloadTaskAdded(String id, String url, int download_type) {
            if (download_type == 2) {
                if (dpdlgFragment != null) {
                    // Shows the dialog when it is not yet added, or when it is added but not
                    // hidden.
                    if (!dpdlgFragment.isAdded() || !dpdlgFragment.isHidden()) {
                        dpdlgFragment.showDialog(getChildFragmentManager());
                    }
                }
            }
        }
    };

    private boolean swBtnReverse = false;

    /**
     * Choice offered to a logged-in guest: confirm opens the phone-required registration step for
     * a result, and cancel logs out at once.
     */
    private DialogUtils.ConfirmListener mGuestLogoutDialogInterface = new DialogUtils.ConfirmListener() {

        @Override
        public void onConfirm() {
            Intent intent = OnBoardingIntentHelper.makeIntentForPhoneRequiredStep(getActivity());
            startActivityForResult(intent, REQUEST_CODE_MOBILE_REQUIRED_FOR_REGISTER);
        }

        @Override
        public void onCancel() {
            logout();
        }
    };

    /**
     * Returns the instance already registered under FRAGMENT_TAG, or a new one that is not yet
     * added; the caller must add it with that tag for the reuse to work.
     */
    public static SettingMainPageFragment findOrCreateFragment(FragmentManager fm) {
        SettingMainPageFragment fragment = (SettingMainPageFragment) fm.findFragmentByTag(FRAGMENT_TAG);
        if (fragment == null) {
            fragment = new SettingMainPageFragment();
        }
        return fragment;
    }

    /**
     * Guests must first pass the SafeModeDialogFragment unlock before testLoginOut runs;
     * cancelling does nothing. Other users go straight to testLoginOut.
     */
    private void showSafeMode() {
        UserInfoManager user = UserInfoManager.getInstance();
        if (user.isGuest()) {
            SafeModeDialogFragment safeModeFragment = SafeModeDialogFragment.getInstance(getFragmentManager());
            safeModeFragment.setUnlockListener(new SafeModeDialogFragment.UnlockListener() {
                @Override
                public void onUnlock() {
                    testLoginOut();
                }

                @Override
                public void onCancel() {
                }
            });
            safeModeFragment.show(getFragmentManager());
        } else {
            testLoginOut();
        }
    }
    /**
     * Opens the FAQ screen with the same slide animation used for the about-us screen.
     */
    private void goFaqActivity() {
        Intent intent = new Intent(getContext(), FaqActivity.class);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
    }

    /**
     * Chooses among three flows: a logged-in guest gets the register-or-logout choice, a logged-in
     * regular user gets the logout dialog, and a user who is not logged in is sent to sign-in.
     */
    private void testLoginOut() {
        UserInfoManager accountCenter = UserInfoManager.getInstance();
        if (accountCenter.isLoggedIn()) {
            if (accountCenter.isGuest()) {
                DialogUtils.showConfirmDialogRes(getActivity(), R.string.guest_logout_hint, R.string.register, R.string.logout2,
                        mGuestLogoutDialogInterface).show();
            } else if (isAdded()) {
                showLogoutDialog();
            }
        } else {
            showLoginDialog(R.string.login_tips);
        }
    }

    /**
     * Single listener shared by all rows; initUI attaches it, and it branches on the tapped view
     * id.
     */
    View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            clickId = v.getId();
            UserInfoManager accountCenter = UserInfoManager.getInstance();
            switch (clickId) {
                case R.id.modify_personal_info:
                    // A user who is not logged in is sent to sign-in; a logged-in user without a
                    // mobile number must add one first.
                    if(!UserInfoManager.getInstance().isLoggedIn()){
                        if (isAdded()) {
                            showLoginDialog(R.string.login_tips);
                        }
                    }else{
                        if(isAdded()){
                            if (accountCenter.isThirdPartyLogin()) {
                                if (!accountCenter.hasMobile()) {
                                    Intent intent = OnBoardingIntentHelper.makeIntentForPhoneInfoCompletion(getActivity());
                                    // The return skips goToPersonalInfoSetting here; it is reached
                                    // later from onActivityResult once the phone step returns.
                                    startActivityForResult(intent, REQUEST_CODE_MOBILE_REQUIRED_FOR_MODIFY_USER_INFO);
                                    return;
                                }
                            } else {
                                if (!accountCenter.hasMobile()) {
                                    // Non-third-party accounts get the phone-required step with a
                                    // profile-edit subtitle and a source string, instead of the
                                    // info-completion step.
                                    Intent intent = OnBoardingIntentHelper.makeIntentForPhoneRequiredStep(getActivity(),
                                            R.string.phone_info_subtitle_register_for_profile_edit, "REGISTER_ADD_PERSONL_INFO");
                                    startActivityForResult(intent, REQUEST_CODE_MOBILE_REQUIRED_FOR_MODIFY_USER_INFO);
                                    return;
                                }
                            }
                            goToPersonalInfoSetting();
                        }
                    }
                    break;
                case R.id.action_back:
                    if (isAdded()) {
                        getActivity().onBackPressed();
                    }
                    break;
                case R.id.check_new_tv:
                    doCheckNew();
                    break;

                case R.id.about_us_tv:
                    if (isAdded()) {
                        Map<String, Object> map = new HashMap<>();
                        map.put("Type", "about");
                        AnalyticsTracker.getInstance().trackEvent("Setting Action", map);
                        Intent intent = new Intent(getActivity(), AboutUsActivity.class);
                        startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
                    }
                    break;
                case R.id.feed_back_container:
                    {
                        Map<String, Object> map = new HashMap<>();
                        map.put("Type", "feedback");
                        AnalyticsTracker.getInstance().trackEvent("Setting Action", map);
                        goFaqActivity();
                    }
                    break;
                case R.id.to_market:
                    if (isAdded()) {
                        Map<String, Object> map = new HashMap<>();
                        map.put("Type", "review");
                        AnalyticsTracker.getInstance().trackEvent("Setting Action", map);
                        // When SystemUtils.isSamsung() is true, the store only opens if AgeUtil
                        // does not report the named package as installed; on all other devices it
                        // always opens.
                        if(SystemUtils.isSamsung()) {
                            if (!AgeUtil.isAppInstalled(getActivity(),"com.alvetro.niuwa")) {
                                AgeUtil.openAppStore(getActivity());
                            }
                        } else {
                            AgeUtil.openAppStore(getActivity());
                        }
                    }
                    break;
                case R.id.share_us_tv:
                    {
                        Map<String, Object> map = new HashMap<>();
                        map.put("Type", "share");
                        AnalyticsTracker.getInstance().trackEvent("Setting Action", map);

                        doShareAction();
                    }
                    break;
                case R.id.register_tv:
                    showSafeMode();
                    break;
                case R.id.clean_cache:
                    // While MyApplication.isPrepareRes is set, resources are being downloaded or
                    // unpacked, so cleaning is refused with a toast.
                    if (MyApplication.isPrepareRes) {
                        SystemMsgService.show("下载解压过程中，请稍后清理资源");
                    } else {
                        StandardExitDialogFragment standardExitFragment = StandardExitDialogFragment.getInstance(getChildFragmentManager());
                        Bundle bundle = new Bundle();
                        bundle.putString("ALERT_TEXT", "确定要立刻开始清理么？");
                        bundle.putString("CONFIRM_TEXT", "确定");
                        bundle.putString("CANCLE_TEXT", "取消");
                        // setArguments throws on a fragment that is already active, so a reused,
                        // added dialog has its existing arguments cleared and refilled in place.
                        if (standardExitFragment.isAdded()) {
                            Bundle args = standardExitFragment.getArguments();
                            if (args != null) {
                                args.clear();
                                args.putAll(bundle);
                            }
                        } else {
                            standardExitFragment.setArguments(bundle);
                        }
                        standardExitFragment.setCallback(new StandardExitDialogFragment.StandardExitCallback() {
                            @Override
                            public void onConfirm() {
                                // The loading dialog shown here is dismissed by
                                // endOfDeleteCacheFile when CacheManager finishes deleting.
                                mLoadingProgress.show();
                                reportCleanCacheAmplitude();
                                deleteCacheFile();
                            }

                            @Override
                            public void onCancel() {
                            }
                        });
                        standardExitFragment.show(getChildFragmentManager());
                    }
                    break;
                case R.id.tv_login:
                    goToTvLogin();
                    break;
                case R.id.daily_duration_control:
                    WheelDialogFragment tmpfragment = WheelDialogFragment.findFragment(getFragmentManager());
                    final VideoTimeControl videoTimeCtrlUnit = VideoTimeControl.getInstance();

                    // The config is only built when no picker exists yet; an existing picker keeps
                    // its old config but always gets a fresh callback below.
                    if (tmpfragment == null) {
                        // The stored value is converted with TimeUtils.secToMin before it goes
                        // into the subtitle.
                        int videoCurTimeRecord = PrefsUtils.getInt(
                                "PREFS_KEY_VIDEO_CUR_TIME_RECORD", 0);
                        videoCurTimeRecord = TimeUtils.secToMin(videoCurTimeRecord);

                        // setSelectIndex uses Arrays.binarySearch, which needs VIDEO_OPTION_VALUES
                        // sorted ascending and returns a negative number when the current control
                        // time is not in the array. For example, if the stored time sits at
                        // position 2, row 2 is preselected.
                        WheelDialogFragment.WheelDialogConfig config = new WheelDialogFragment.WheelDialogConfig()
                                .setTitle(getString(R.string.video_time_control_title))
                                .setSubtitle(
                                        getString(R.string.video_time_control_subtitle,
                                                videoCurTimeRecord))
                                .setDataSource(
                                        Arrays.asList(VideoTimeControl.VIDEO_LABELS_WITH_UNSET))
                                .setGravity(Gravity.CENTER)
                                .setHasButtons(true)
                                .setSelectIndex(
                                        Arrays.binarySearch(VideoTimeControl.VIDEO_OPTION_VALUES,
                                                videoTimeCtrlUnit.getCtrlTime()))
                                .setRemainingTime(
                                        PlayTimeLimit.getRemainingMinutes() + "").setShowTopTitles(true);
                        tmpfragment = WheelDialogFragment.getOrCreate(getFragmentManager(), config);
                    }
                    tmpfragment.setCallback(new WheelDialogFragment.WheelDialogCallback() {
                        @Override
                        public void onConfirm(int selected) {
                            // The selected row indexes VIDEO_OPTION_VALUES directly, so the labels
                            // and values must stay aligned. Row 0 turns time control off, and any
                            // other row turns it on.
                            videoTimeCtrlUnit.setCtrlTime(VideoTimeControl.VIDEO_OPTION_VALUES[selected]);
                             if (selected != 0) {
                                videoTimeCtrlUnit.setTimeControlOn(true);
                            } else {
                                videoTimeCtrlUnit.setTimeControlOn(false);
                            }
                            String ctrlDisp = VideoTimeControl.getInstance().getCtrlDisplay();
                            dailyDurationTv.setText(ctrlDisp);
                            {
                                Map<String, Object> map = new HashMap<>();
                                // Analytics records "unlimited" for row 0 and the numeric option
                                // value for any other row.
                                map.put("Value", selected == 0 ? "unlimited"
                                        : VideoTimeControl.VIDEO_OPTION_VALUES[selected]);
                                AnalyticsTracker.getInstance().trackEvent("Watch Time Control", map);
                            }
                        }

                        @Override
                        public void onCancel2() {
                        }

                        @Override
                        public void onDismiss2() {
                        }
                    });
                    tmpfragment.show(getFragmentManager());
                    break;
            }
        }
    };

    private void goCdKey() {
        Intent intent = new Intent(getContext(), CdKeyActivity.class);
        startActivity(intent);
    }

    /**
     * Sends the last reported size string; it is null if the size callback has not arrived before
     * cleaning starts.
     */
    private void reportCleanCacheAmplitude() {
        HashMap<String, Object> maps = new HashMap<>();
        maps.put("Size", mTotalSize);
        AnalyticsTracker.getInstance().trackEvent("Memory Clean", maps);
    }

    private void deleteCacheFile() {
        mJlGLCacheFileManager.deleteCacheFiles();
    }

    /**
     * The scan activity is started from the host activity, so its result goes to the activity's
     * onActivityResult with request code 0, not to this fragment.
     */
    private void goToTvLogin() {
        Intent intent = CaptureActivity.makeIntentForTvLoginScan(getActivity());
        getActivity().overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
        getActivity().startActivityForResult(intent, 0);
    }

    /**
     * Casts the host to SettingsActivity, so this fragment must only be hosted by that activity.
     */
    private void goToPersonalInfoSetting() {
        SettingPersonalFragment settingPersonalFragment = SettingPersonalFragment.findOrCreateFragment(getChildFragmentManager());
        ((SettingsActivity)getActivity()).switchContent(settingPersonalFragment);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UserInfoManager ac = UserInfoManager.getInstance();
        switch (requestCode) {
            case REQUEST_CODE_MOBILE_REQUIRED_FOR_MODIFY_USER_INFO:
                // Third-party accounts go on to personal info even when the phone step does not
                // return RESULT_OK.
                if (resultCode == Activity.RESULT_OK || ac.isThirdPartyLogin()) {
                    goToPersonalInfoSetting();
                }
                break;
            default:
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View content = inflater.inflate(R.layout.setting_page_main_layout, container, false);
        // The loading dialog is created before initUI and calCacheSize because the clean-cache
        // confirm and the delete callback both use it.
        mLoadingProgress = new LoadingDialog(getActivity());
        AnalyticsTracker.getInstance().trackEvent("Setting View");
        initUI(content);
        // Runs after initUI because the size callback writes into mCleanCacheTv, which initUI
        // looks up.
        calCacheSize();
        return content;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The receiver registered here is unregistered in onDetach; event subscriptions go into
        // getSubscriptions().
        initDownloadReceiver();
        addEventObserver();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        unRegisterReceiver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches this fragment from CacheManager so a size or delete result finishing after
        // destruction does not touch dead views.
        removeCallBack();
    }

    private void removeCallBack() {
        if (mJlGLCacheFileManager != null) {
            mJlGLCacheFileManager.clearCallback();
        }
    }

    private void initUI(View parent) {
        parent.findViewById(R.id.daily_duration_control).setOnClickListener(mOnClickListener);
        dailyDurationTv = (TextView) parent.findViewById(R.id.daily_duration_control_tv);
        String ctrlDisp = VideoTimeControl.getInstance().getCtrlDisplay();
        dailyDurationTv.setText(ctrlDisp);
        mPushEnableTv = (TextView) parent.findViewById(R.id.push_enable);
        mPushEnableTv.setOnClickListener(mOnClickListener);
        // -- the view showing a sw-button showing whether enable receiving notification of none wifi
        // containers for none-wifi enabling
        mNoneWifiSwBtn = (SwitchButton) parent.findViewById(R.id.none_wifi_enable_sw_btn);
        // load prefs for none-wifi enabling
        boolean enabled = PrefsUtils.getBoolean("NONE_WIFI_NOTIFY_ENABLE", true);
        // The stored state is set before the listener is attached, so loading it does not fire the
        // listener and rewrite the preference.
        mNoneWifiSwBtn.setCheckedImmediately(enabled);
        mNoneWifiSwBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isAdded()) {
                    // Written only while added; the value is read back with a default of true, so
                    // a missing key counts as enabled.
                    PrefsUtils.putBooleanAsync("NONE_WIFI_NOTIFY_ENABLE", isChecked);
                }
            }
        });
        // -- the view showing a sw-button showing whether enable receiving notification
        // containers for push enabling
        mPushEnableSwbtn = (SwitchButton) parent.findViewById(R.id.push_enable_sw_btn);
        // load prefs for push enabling
        enabled = PrefsUtils.getBoolean("PUSH_ENABLE", true);
        mPushEnableSwbtn.setCheckedImmediately(enabled);
        mPushEnableSwbtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isAdded()) {
                    // Push is resumed or stopped right away, and the choice is recorded both as an
                    // analytics property and in prefs under PUSH_ENABLE (default true).
                    if (isChecked) {
                        JlglPushManager.resumePush(getActivity());
                    } else {
                        JlglPushManager.stopPush(getActivity());
                    }
                    AnalyticsTracker.getInstance().setProperty("Push Permission", isChecked);
                    PrefsUtils.putBooleanAsync("PUSH_ENABLE", isChecked);
                }
            }
        });

        mAboutUsTv = (TextView) parent.findViewById(R.id.about_us_tv);
        mAboutUsTv.setOnClickListener(mOnClickListener);
        // The field is reused for the market row; the about-us row keeps the listener it was given
        // on the line above.
        mAboutUsTv = (TextView) parent.findViewById(R.id.to_market);
        mAboutUsTv.setOnClickListener(mOnClickListener);
        mRegisterTv = (TextView) parent.findViewById(R.id.register_tv);
        mRegisterTv.setOnClickListener(mOnClickListener);
        mCheckNewContainer = parent.findViewById(R.id.check_new_container);
        // The check-new row is hidden when SdkConfig.PLATFORM equals "GPM".
        if (SdkConfig.PLATFORM.equals("GPM")) {
            mCheckNewContainer.setVisibility(View.GONE);
        }
        mCheckNewTv = (TextView) parent.findViewById(R.id.check_new_tv);
        mCheckNewTv.setOnClickListener(mOnClickListener);
        mVersionTv = (TextView) parent.findViewById(R.id.version_tv);
        mVersionTv.setText("版本:" + SystemUtils.getVersionName());
        mShareUs = (TextView) parent.findViewById(R.id.share_us_tv);
        mShareUs.setOnClickListener(mOnClickListener);
        parent.findViewById(R.id.action_back).setOnClickListener(mOnClickListener);
        parent.findViewById(R.id.modify_personal_info).setOnClickListener(mOnClickListener);
        parent.findViewById(R.id.feed_back_container).setOnClickListener(mOnClickListener);
        mTvLoginContainer = (RelativeLayout)parent.findViewById(R.id.tvLogin_Container);
        // Visibility comes from the static MainPresenter.mIsShowTvLogin and is read only once,
        // when the view is created.
        mTvLoginContainer.setVisibility(MainPresenter.mIsShowTvLogin ? View.VISIBLE : View.GONE);
        mTvLogin = (TextView) parent.findViewById(R.id.tv_login);
        mTvLogin.setOnClickListener(mOnClickListener);
        dpdlgFragment = DownloadProgressDialog.getInstance(getFragmentManager());

        mCleanCache = (TextView)parent.findViewById(R.id.clean_cache);
        mCleanCache.setOnClickListener(mOnClickListener);
        mCleanCacheTv = (TextView)parent.findViewById(R.id.clean_cache_control_tv);
        mCdKeyContainer = (RelativeLayout)parent.findViewById(R.id.cdkey_container);
        // Clicks on the CD key row go through ClickManager instead of mOnClickListener, and the
        // subscription is kept with the fragment's other subscriptions.
        getSubscriptions().add(ClickManager.subscribeClicks(this.mCdKeyContainer, new rx.functions.Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                goCdKey();
            }
        }));
    }

    private void calCacheSize() {
        // Uses the application context so the manager does not keep the activity; results come
        // back through updateTotalSizeTextView and endOfDeleteCacheFile.
        mJlGLCacheFileManager = new CacheManager(getActivity().getApplicationContext());
        mJlGLCacheFileManager.setCallback(this);
        mJlGLCacheFileManager.calculateCacheSize();
    }

    private void initDownloadReceiver() {
        // Registration needs getActivity(), so nothing is registered if the fragment is not added;
        // unRegisterReceiver then tolerates the null receiver.
        if (isAdded()) {
            mDownloadReceiver = new DownloadReceiver(mDownloadInterface);
            downloadIntentFilter = new IntentFilter();
            downloadIntentFilter.addAction(DownloadService.ACTION_DOWNLOAD);
            getActivity().registerReceiver(mDownloadReceiver, downloadIntentFilter);
        }
    }

    private void updateRegisterTv() {
        UserInfoManager.getInstance().isLoggedIn();
        UserInfoManager.getInstance().getLoginType();
        mRegisterTv.setText("退出登录");
    }

    /**
     * Sizes the dialog to 90% of the screen width with integer math, e.g. 1080 * 9 / 10 = 972 px,
     * with the height set to wrap content.
     */
    private void showLogoutDialog() {
        final Dialog dialog = new Dialog(getActivity(), R.style.FullScreenDialog);
        dialog.getWindow().getAttributes();
        dialog.setContentView(R.layout.exit_dialog_layout);
        int width = SystemUtils.getScreenWidth() * 9 / 10;
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setLayout(width, height);

        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        TextView alertTxt = (TextView) dialog.findViewById(R.id.alert_text);
        alertTxt.setText("确定要退出登录吗?");
        dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // logout() runs before the dismiss; it also backs out of the screen.
                logout();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void logout() {
        // After logging out, sets result code 37681 on the host activity and leaves through
        // onBackPressed.
        UserInfoManager.getInstance().logout(getActivity());
        getActivity().setResult(37681);
        getActivity().onBackPressed();
        if (mRegisterTv != null) {
            // Posted on a view 1 s later so the guide mask and subscribe state are reset on the
            // main thread after the screen has closed; nothing is reset if mRegisterTv is null.
            mRegisterTv.postDelayed(new Runnable() {
                @Override
                public void run() {
                    GuideMaskPrefs.getInstance().clearGuideMask();
                    WechatSubscribeManager.getInstance().reset();
                }
            }, 1000);
        }
    }

    /**
     * Shows the given string resource as a message and opens SignInActivity; nothing happens if
     * the fragment is not added.
     */
    private void showLoginDialog(int resId) {
        if (isAdded()) {
            SystemMsgService.showResource(resId);
            Intent intent = SignInActivity.makeIntent(getActivity());
            startActivity(intent);
        }
    }

    private void doShareAction() {
        FragmentManager fm = getChildFragmentManager();
        ShareDialogFragment fragment = ShareDialogFragment.findOrCreateFragment(fm);
        // Data is only set and the dialog shown when it is not added or is hidden, so a visible
        // share dialog is left untouched.
        if (!fragment.isAdded() || fragment.isHidden()) {
            String title = "推荐一个英语启蒙应用!";
            String desc = "随时随地创造英语氛围，帮助不同程度的爸妈们轻松完成宝贝的英语启蒙。";
            String url = "http://a.app.qq.com/o/simple.jsp?pkgname=com.alvetro.niuwa";
            fragment.setData("", title, desc, url, 3);
            fragment.show(fm);
        }
    }

    private void unRegisterReceiver() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so any exception is swallowed.
        if (mDownloadReceiver != null && getActivity() != null) {
            try {
                getActivity().unregisterReceiver(mDownloadReceiver);
            } catch (Exception e) {
                // -- maybe exception occurred.
            }
        }
    }

    private void doCheckNew(){
        final ProgressDialogFragment fragment = ProgressDialogFragment.getInstance(getFragmentManager());
        // Shows the shared progress dialog when it is not added, or added and not hidden; the
        // network callbacks below dismiss it.
        if (fragment != null && (!fragment.isAdded() || !fragment.isHidden())) {
            fragment.showDialog(getFragmentManager());
        }
        // The request runs on the io scheduler and is delivered on the main thread, so the
        // callbacks may touch views; the subscription is kept with the fragment's others.
        getSubscriptions().add(ApiClient.getInstance().apiService()
                .fetchGlobe(SdkConfig.PLATFORM, SystemUtils.getVersionCode())
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<GlobeTemplate>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed request only closes the progress dialog; no message is shown.
                        fragment.dismissAllowingStateLoss();
                    }

                    @Override
                    public void onNext(GlobeTemplate globeTemplate) {
                        if (globeTemplate != null) {
                            fragment.dismissAllowingStateLoss();
                            int ver = globeTemplate.data.android_ver;
                            int localVer = VersionChecker.getInstance().getCurrentVersion();
                            // The server version must be strictly greater than the local one:
                            // server 120 against local 118 offers an update, while equal versions
                            // show the already-latest toast.
                            if (ver > localVer) {
                                String downloadUrl = "";
                                // only the first channel's link is used
                                Iterator<GlobeTemplate.AllChannelData> iterator = globeTemplate.data.channelUrls.iterator();
                                if (iterator.hasNext()) {
                                    GlobeTemplate.AllChannelData channel = iterator.next();
                                    downloadUrl = channel.chl_download_link;
                                }
                                // With no channels the link stays empty and no update dialog
                                // appears.
                                if (!TextUtils.isEmpty(downloadUrl) && isAdded()) {
                                    showUpdateDialog(downloadUrl);
                                }
                            } else {
                                if (isAdded())
                                    SystemMsgService.show("当前已是最新版本");
                            }
                        }
                    }
                }));
    }

    /**
     * A download only starts directly if mobile-data downloads were already allowed or the network
     * is not TYPE_MOBILE; otherwise a confirm dialog is shown first.
     */
    private void checkNetwork(final String downloadLink) {
        if (!MyApplication.ApkResNoneWifiDownloadEnable) {
            if (NetworkUtil.getNetworkType(getActivity()) == NetworkUtil.TYPE_MOBILE) {
                networkDlg = DownloadNetworkDialog.getInstance(getChildFragmentManager());
                networkDlg.showDialog(getFragmentManager());
                networkDlg.setButtonClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (v.getId()) {
                            case R.id.cancel:
                                if (networkDlg != null && networkDlg.isAdded()) {
                                    networkDlg.dismissAllowingStateLoss();
                                }
                                break;
                            case R.id.confirm:
                                // Setting the static flag means later update checks in this
                                // process skip the mobile-data dialog while it stays true.
                                MyApplication.ApkResNoneWifiDownloadEnable = true;
                                download(downloadLink);
                                if (networkDlg != null && networkDlg.isAdded()) {
                                    networkDlg.dismissAllowingStateLoss();
                                }
                                break;
                            default:
                                break;
                        }
                    }
                });
            } else {
                download(downloadLink);
            }
        } else {
            download(downloadLink);
        }
    }

    /**
     * The confirm button dismisses the dialog and passes the link on to checkNetwork.
     */
    private void showUpdateDialog(final String downloadLink) {
        final Dialog dialog = new Dialog(getActivity(), R.style.FullScreenDialog);
        dialog.getWindow().getAttributes();
        dialog.setContentView(R.layout.update_dialog);
        int width = SystemUtils.getScreenWidth() * 9 / 10;
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;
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
                checkNetwork(downloadLink);
            }
        });
        // show() can throw when the activity window is already gone, so the failure is printed
        // rather than crashing.
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void download(String downloadLink) {
        // The download directory is created if missing before the service is asked to write into
        // it.
        String filePath = StorageUtils.getDownloadDir(AppContext.getContext()).getAbsolutePath();
        FileUtils2.createPath(new File(filePath), true);
        Intent apkDownIntent = new Intent(AppContext.getContext(), DownloadService.class);
        apkDownIntent.setAction(DownloadService.ACTION_DOWNLOAD);
        // download_type 2 is the value mDownloadInterface filters on; _id is the md5 of the link,
        // so the same link always gives the same id.
        apkDownIntent.putExtra("type", 6);
        apkDownIntent.putExtra("_id", StringUtils.md5Key(downloadLink));
        apkDownIntent.putExtra("url", downloadLink);
        apkDownIntent.putExtra("download_type", 2);
        apkDownIntent.putExtra("path", filePath);
        try {
            // Started with the application context; a failure to start the service is logged and
            // the user gets no feedback.
            AppContext.getContext().startService(apkDownIntent);
        } catch (Exception e) {
            CrashReporter.logException(e);
        }
    }

    /**
     * Maps SourceEvent types 4096, 4097 and 4098 to the logging-in, success and failure handlers
     * and ignores other types; the error handler swallows errors, and in RxJava an error also ends
     * the subscription.
     */
    private void addEventObserver() {
        getSubscriptions().add(RxBus.getInstance().toObservable(SourceEvent.class).subscribe(new rx.functions.Action1<SourceEvent>() {
            @Override
            public void call(SourceEvent loginEvent) {
                switch (loginEvent.eventType) {
                    case 4096:
                        onLogining();
                        break;
                    case 4097:
                        onLoginSucceed();
                        break;
                    case 4098:
                        onLoginFailed();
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

    // EVENT DEAL
    public void onLoginSucceed() {
        // Success and failure are handled the same way: the login progress dialog closes and
        // clickId resets.
        if (progressDlg != null && progressDlg.isAdded()) {
            progressDlg.dismissAllowingStateLoss();
        }
        clickId = -1;
    }

    public void onLoginFailed() {
        if (progressDlg != null && progressDlg.isAdded()) {
            progressDlg.dismissAllowingStateLoss();
        }
        clickId = -1;
    }

    public void onLogining() {
        // Reuses any existing ProgressDialogFragment and shows it when it is not added, or added
        // and not hidden.
        progressDlg = ProgressDialogFragment.getInstance(getChildFragmentManager());
        if (progressDlg != null) {
            if (!progressDlg.isAdded() || !progressDlg.isHidden()) {
                progressDlg.showDialog(getFragmentManager());
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Closes a login progress dialog left open, for example when the user comes back from
        // SignInActivity.
        if (progressDlg != null && progressDlg.isAdded()) {
            progressDlg.dismissAllowingStateLoss();
        }
    }

    @Override
    public void updateTotalSizeTextView(String totalSize) {
        // Called by CacheManager with a display string; it is kept for the clean-cache analytics
        // event.
        this.mTotalSize = totalSize;
        mCleanCacheTv.setText(totalSize);
    }

    @Override
    public void endOfDeleteCacheFile() {
        // Closes the loading dialog opened by the clean-cache confirm, sets the label to "0 MB"
        // without measuring again, and shows a success toast.
        mLoadingProgress.dismiss();
        mCleanCacheTv.setText("0 MB");
        Toast.makeText(getActivity(), "清理成功", Toast.LENGTH_LONG).show();
    }
}
