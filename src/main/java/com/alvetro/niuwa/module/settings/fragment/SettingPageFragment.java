/*
 * Drives the profile and settings tab: it fills a header with the user's avatar, background, nick,
 * city, tags, id, coin hint, membership and baby list from UserInfoManager, and turns taps into
 * screens such as sign-in, baby add or edit, coins, message center, forum, orders, FAQ and
 * settings. Views are bound once in onCreateView through initUIComponent. The same update methods
 * are called again by requestUsers on resume or unhide and by the RxBus observers registered in
 * onCreate, so each one must cope with repeated calls. Flows that need a signed-in user store the
 * tapped view id in mCurClickId and continue in onLoginSucceed. Red dots are shown through
 * RedDotHandler with delayed messages and are mirrored to the host MainActivity's indicator, which
 * is cleared only once every dot here is hidden.
 */
package com.alvetro.niuwa.module.settings.fragment;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.alvetro.niuwa.AppContext;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.base.BaseFragment;
import com.alvetro.niuwa.common.dialog.ProgressDialogFragment;
import com.alvetro.niuwa.common.util.AgeUtil;
import com.alvetro.niuwa.common.util.AnimationHelper;
import com.alvetro.niuwa.common.util.AppInstallChecker;
import com.alvetro.niuwa.common.util.DateUtils;
import com.alvetro.niuwa.common.util.DensityUtil;
import com.alvetro.niuwa.common.util.PrefsUtils;
import com.alvetro.niuwa.common.util.StringUtils;
import com.alvetro.niuwa.common.util.build.SdkConfig;
import com.alvetro.niuwa.common.util.xutils.ClickManager;
import com.alvetro.niuwa.common.widget.SafeModeDialogFragment;
import com.alvetro.niuwa.common.widget.StandardExitDialogFragment;
import com.alvetro.niuwa.logic.analytics.AnalyticsTracker;
import com.alvetro.niuwa.logic.bus.RxBus;
import com.alvetro.niuwa.logic.bus.event.PictureEvent;
import com.alvetro.niuwa.logic.bus.event.SourceEvent;
import com.alvetro.niuwa.logic.deeplink.DeepLinkRouter;
import com.alvetro.niuwa.logic.display.ImageOptionsProvider;
import com.alvetro.niuwa.logic.login.UserInfoManager;
import com.alvetro.niuwa.logic.login.signin.SignInManager;
import com.alvetro.niuwa.logic.network.ApiClient;
import com.alvetro.niuwa.logic.network.JsonHelper;
import com.alvetro.niuwa.logic.network.QiniuUploader;
import com.alvetro.niuwa.logic.network.body.JsonRequestBodies;
import com.alvetro.niuwa.logic.network.http.entity.UserEntity;
import com.alvetro.niuwa.logic.network.json.UserInfoTemplate;
import com.alvetro.niuwa.logic.popup.WechatSubscribeManager;
import com.alvetro.niuwa.module.NewRoadMap.BuyUtil;
import com.alvetro.niuwa.module.duiba.activity.GuaCoinActivity;
import com.alvetro.niuwa.module.forum.personalforum.PersonalForumInfoActivity;
import com.alvetro.niuwa.module.interact.course.purchased.PurchasedGoodsActivity;
import com.alvetro.niuwa.module.mainentrance.MainActivity;
import com.alvetro.niuwa.module.message.MessageCenterActivity;
import com.alvetro.niuwa.module.onboading.OnBoardingIntentHelper;
import com.alvetro.niuwa.module.order.OrderActivity;
import com.alvetro.niuwa.module.register.BabyInfoActivity;
import com.alvetro.niuwa.module.register.ProfileCompletionActivity;
import com.alvetro.niuwa.module.settings.FaqActivity;
import com.alvetro.niuwa.module.settings.ScanResult;
import com.alvetro.niuwa.module.settings.SettingsActivity;
import com.alvetro.niuwa.module.settings.login.LoginActivity;
import com.alvetro.niuwa.module.settings.login.SignInActivity;
import com.alvetro.niuwa.module.zxing.activity.CaptureActivity;
import com.alvetro.niuwa.services.SystemMsgService;
import com.kyleduo.switchbutton.SwitchButton;
import com.makeramen.roundedimageview.RoundedImageView;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.RequestBody;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Implements View.OnClickListener only for the acquire-course image; other taps go through
 * mOnClickListener or through ClickManager subscriptions kept in getSubscriptions().
 */
public class SettingPageFragment extends BaseFragment implements View.OnClickListener {
    public static final String TAG = SettingPageFragment.class.getSimpleName();
    private static final String FRAGMENT_TAG = SettingPageFragment.class.getCanonicalName();
    /**
     * Length in milliseconds of one pass of the floating naming hint; with the reversing repeat
     * set in executeTransaction, a full down-and-up cycle takes 1200 ms.
     */
    private static final int ANIMATION_DURATION = 600;
    /**
     * Handler message codes read by RedDotHandler; they share numbers with some SourceEvent types,
     * but those travel over RxBus and never reach the handler.
     */
    private static final int SHOW_RED_DOT = 4096;
    private static final int HIDE_RED_DOT = 4097;
    private static final int SHOW_SETTING_RED_DOT = 4098;
    private static final int HIDE_SETTING_RED_DOT = 4099;
    public static final String KEY_BABY_ID = "id";
    public static final String KEY_BABY_NICK = "nick";
    public static final String KEY_BABY_BD = "bd";
    public static final String KEY_BABY_AVA = "ava";
    public static final String KEY_PIC_CROP_TYPE = "key_avatar_type";
    /**
     * Request codes for the settings and scan screens; onActivityResult also handles the literal
     * codes 2301 and 9001 that gotoGuaCoin uses.
     */
    public static final int REQUEST_CODE_SETTING_COMMAND = 8193;
    public static final int REQUEST_CODE_SCAN = 8194;
    private LayoutInflater mInflater;
    private ImageView mUserAvaIv, mAddBabyIv, mMessageRedDot, mScan, mAcquireCourse, mGuaCoinRedDot, mFaqRedDot;
    private View mNoBabyHolder, mSocietyViewBg, mBabyTv;
    private TextView mUsersInfoTv, mDesc;
    private TextView mCity, nameingBabyFloatingTv;

    /**
     * Passed to UserTagHelper on every updateUserTags call and never read by this class itself, so
     * the same instance is kept across calls.
     */
    private ArrayList<String> lastTags = new ArrayList<>();
    /**
     * The baby list last rendered; updateChildListUI rebuilds the row views only when the current
     * list is not equal to this one.
     */
    private ArrayList<UserInfoTemplate.BabyInfoData> lastBabyList;
    private LinearLayout childListContainer, mTagContainer;
    private SwitchBabyListener mSwitchBabyListener;
    /**
     * The last* fields point at the avatar, name and age views of the selected baby row, and the
     * click* fields at the row tapped most recently; SwitchBabyListener flips their selected state
     * at once, so the rows change look before any server reply.
     */
    private RoundedImageView lastIv, clickIv;//for update UI immediately
    private TextView lastNameTv, mGuaId, clickNameTv, lastAgeTv, clickAgeTv, mGuaCoinHint;
    private UserInfoTemplate.BabyInfoData clickBaby;
    private RelativeLayout settingPage;
    /**
     * True while updateBindWeChat sets the switch from code, so that the checked-change listener
     * ignores the change instead of starting a bind or unbind.
     */
    private boolean swBtnReverse;
    private AnimatorSet mAnimationSet;
    private ObjectAnimator mYtransAnimator;

    private View mScrollview, mEshopEntrance, mForumEntrance, mGuaCoinContainer;
    private RelativeLayout mBuyedGoodsContainer, mFaqContainer, mVipContainer, mGiftContainer;
    private TextView mVipDesc;
    private TextView mVipValidity;
    private View mMessageCenter;
    private FrameLayout mProfileBgMask;
    private int mRightMarginOfTag;
    private ImageView mPersonalProfileBg;
    /**
     * Set when the user flips the bind switch and cleared by bind events 4117 to 4120; while it is
     * set, onLoginSucceed leaves the switch alone so an ongoing bind is not overwritten.
     */
    private boolean isWechatBind;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Kept for updateChildListUI, which inflates one row per baby long after onCreateView has
        // returned.
        mInflater = inflater;
        View view = inflater.inflate(R.layout.settings_fragment_layout, null);
        // Binds every view and fills it from cached user data before the view is returned, so the
        // first frame already shows the stored values.
        initUIComponent(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Only a MainActivity host carries the pending red-dot flags; initUIComponent has already
        // run by now, so mFaqRedDot is bound when changeSettingBot uses it.
        if (getActivity() instanceof MainActivity) {
            mMainActivity = (MainActivity) getActivity();
            if (mMainActivity.shouldRecvMsgShowRedDot) {
                changeRedBot();
            }
            if (mMainActivity.shouldFeedBackShowRedDot) {
                changeSettingBot();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Results from the profile or phone completion screens that gotoGuaCoin starts; on
            // success the coin entry is clicked again, so gotoGuaCoin repeats its checks and, with
            // nick and mobile now present, reaches showGuaCoin.
            case 2301:
            case 9001:
                if (resultCode == Activity.RESULT_OK) {
                    mGuaCoinContainer.performClick();
                }
                break;
            case REQUEST_CODE_SETTING_COMMAND:
                // Result code 37681 from SettingsActivity restarts MainActivity at the top of its
                // task with the ARGUMENT_IS_FROM_LOGOUT extra; the isAdded check keeps getActivity
                // from being used after the fragment is detached.
                if (resultCode == 37681 && isAdded()) {
                    Intent intent = new Intent(getActivity(), MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.putExtra("ARGUMENT_IS_FROM_LOGOUT", true);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
                    // Resets this page's scroll position so the page opens at the top when it is
                    // shown again.
                    mScrollview.scrollTo(0, 0);
                }
                break;
            case REQUEST_CODE_SCAN:
                // The scan data is handed to ScanResult as delivered, whatever the result code.
                mScanResult.onResult(data);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Bus observers are registered here, once per fragment instance rather than once per view;
        // their handlers touch view fields that are set only when onCreateView runs.
        addPicEventObserver();
        addEventObserver();
        // ScanResult shares this fragment's subscription list for the work it starts.
        mScanResult = new ScanResult(getActivity(),getSubscriptions());
        mSwitchBabyListener = new SwitchBabyListener(this);
        // Created without a Looper argument, so it runs on the thread that calls onCreate, the
        // main thread; it holds the fragment only through a WeakReference.
        mHandler = new RedDotHandler(this);
        mRightMarginOfTag = getResources().getDimensionPixelSize(R.dimen.tag_margin);
    }

    private void addPicEventObserver() {
        // Only picture event type 4113 is acted on; errors from the stream go to an empty handler.
        getSubscriptions().add(RxBus.getInstance().toObservable(PictureEvent.class).subscribe((pictureEvent) -> {
            switch (pictureEvent.eventType) {
                case 4113:
                    onNormalPicUpdate(pictureEvent.getPicType(), pictureEvent.getPicUrl());
                    break;
                default:
                    break;
            }
        }, ex -> {

        }));
    }

    /**
     * Opens the coin screen only after step-by-step checks: a signed-out user goes to sign-in, a
     * missing nick goes to profile completion (request 2301), a missing mobile goes to info
     * completion (request 9001), and only a user with both reaches showGuaCoin. The clicked flag
     * and the coin dot are cleared first, whatever the outcome.
     */
    private void gotoGuaCoin() {
        markGuaCoinClicked();
        if (isAdded() && getActivity() instanceof MainActivity) {
            if (mGuaCoinRedDot != null) {
                mGuaCoinRedDot.setVisibility(View.GONE);
            }
            // Clears the tab indicator only if the message and FAQ dots are also hidden.
            isHideRedBot((MainActivity) getActivity());
        }
        if (!UserInfoManager.getInstance().isLoggedIn()) {
            Intent i;
            if (isAdded()) {
                SystemMsgService.showResource(R.string.gua_coin_need_login);
                i = SignInActivity.makeIntent(getActivity());
                startActivity(i);
            }
        } else {
            Intent i;
            if(isAdded()) {
                UserInfoManager accountCenter = UserInfoManager.getInstance();
                // The nick is checked before the mobile, so a user missing both completes the nick
                // first, comes back with RESULT_OK, and the repeated click then reaches the mobile
                // check.
                if (!accountCenter.hasNick()) {
                    i = ProfileCompletionActivity.makeIntent(getActivity(), R.string.profile_completion_for_gua_coin);
                    startActivityForResult(i, 2301);
                } else if (!accountCenter.hasMobile()) {
                    // Guests and other signed-in users get the same completion screen but a
                    // different source string, ONBOARDING or GUA_COIN_ENTER.
                    if (UserInfoManager.getInstance().isGuest()) {
                        i = OnBoardingIntentHelper.makeIntentForGuaCoinInfoCompletion(getActivity(), R.string.phone_info_completion_subtitle, "ONBOARDING");
                    } else {
                        i = OnBoardingIntentHelper.makeIntentForGuaCoinInfoCompletion(getActivity(), R.string.phone_info_completion_subtitle, "GUA_COIN_ENTER");
                    }
                    startActivityForResult(i, 9001);
                } else {
                    showGuaCoin();
                }
            }
        }
    }

    private void copyGuaIdToClipBoard() {
        ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        // Copies only what StringUtils.extractFirstNumber finds in the label, not the full label
        // text that updateUserGuaId formats.
        ClipData myClip = ClipData.newPlainText("text", StringUtils.extractFirstNumber(mGuaId.getText().toString()));
        clipboard.setPrimaryClip(myClip);
        SystemMsgService.show(getString(R.string.copied_to_clipboard));
    }

    private void gotoMessageCenter() {
        // Starts the message center, then clears the message dot and the host's
        // shouldRecvNotifShowRedDot flag.
        if (isAdded()) {
            showMessageCenter(getActivity());
            Activity activity = getActivity();
            if (activity != null && activity instanceof MainActivity) {
                isHideRedBot((MainActivity) activity);
                if (!UserInfoManager.getInstance().isLoggedIn()) {
                    // A visit while signed out sets the FIRST_START preference to false, written
                    // asynchronously.
                    PrefsUtils.putBooleanAsync("FIRST_START", false);
                }

            }
            if (mMessageRedDot != null) {
                mMessageRedDot.setVisibility(View.INVISIBLE);
            }
            ((MainActivity) activity).shouldRecvNotifShowRedDot = false;
        }
    }

    private void showSafeMode() {
        // The settings screen sits behind the safe-mode dialog; only onUnlock goes on to
        // gotoSettingActivity, and cancelling does nothing.
        SafeModeDialogFragment safeModeFragment = SafeModeDialogFragment.getInstance(getFragmentManager());
        safeModeFragment.setUnlockListener(new SafeModeDialogFragment.UnlockListener() {
            @Override
            public void onUnlock() {
                gotoSettingActivity();
            }

            @Override
            public void onCancel() {

            }
        });
        safeModeFragment.show(getFragmentManager());
    }

    private void gotoSettingActivity() {
        if (isAdded()) {
            Intent intent = new Intent(getActivity(), SettingsActivity.class);
            intent.putExtra("SETTING_TYPE", SettingsActivity.TYPE_SETTING_MAIN);
            // Started for a result so that a reply to REQUEST_CODE_SETTING_COMMAND can be handled
            // in onActivityResult.
            startActivityForResult(intent, REQUEST_CODE_SETTING_COMMAND);
            getActivity().overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
        }
    }

    private void goToBuyedGoodsPage() {
        if (isAdded()) {
            Intent intent = new Intent(getActivity(), PurchasedGoodsActivity.class);
            startActivity(intent);
        }
    }

    private void gotoEshop() {
        if (isAdded()) {
            // Opens OrderActivity with the fixed "-user-" argument and a null third argument.
            Intent intent = OrderActivity.makeIntent(getActivity(), "-user-", null);
            startActivity(intent);
        }
    }

    private void gotoForum(View v) {
        Intent intent;
        if (!UserInfoManager.getInstance().isLoggedIn()) {
            // Stores the tapped view id so onLoginSucceed opens the forum once sign-in finishes; a
            // signed-in tap resets it to -1.
            mCurClickId = v.getId();
            if (isAdded()) {
                SystemMsgService.showResource(R.string.my_form_need_login);
                intent = SignInActivity.makeIntent(getActivity());
                startActivity(intent);
            }
        } else {
            if (isAdded()) {
                showMyForum(getActivity(), 0);
                mCurClickId = -1;
            }
        }
    }

    /**
     * Receives BabySwitchDialog callbacks for this fragment. It holds the fragment through a
     * WeakReference so that a dialog callback does not keep a destroyed fragment reachable.
     */
    static class SwitchBabyListener implements SwitchBabyClickedListener {

        private WeakReference<SettingPageFragment> fragmentRef;

        public SwitchBabyListener(SettingPageFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onClickSwitchBaby(int index) {
            // The progress dialog opened here is closed by onSwitchChild when SourceEvent 4100
            // arrives.
            if (fragmentRef.get() != null && fragmentRef.get().isAdded()) {
                fragmentRef.get().showProgressDialog();
            }
            // Stores the new chosen index; updateChildListUI later reads it back through
            // loadChosenBabyIndex to mark the selected row.
            UserInfoManager.getInstance().setChosenBabyIndex(Integer.valueOf(index));
            // Marks the tapped row selected and the previous one unselected so the change shows at
            // once; the tapped views then become the last* views for the next switch.
            if(fragmentRef.get().clickIv != null) {
                fragmentRef.get().clickIv.setSelected(true);
            }
            if(fragmentRef.get().lastIv != null) {
                fragmentRef.get().lastIv.setSelected(false);
                fragmentRef.get().lastIv = fragmentRef.get().clickIv;
            }
            if(fragmentRef.get().clickNameTv != null) {
                fragmentRef.get().clickNameTv.setSelected(true);
            }
            if(fragmentRef.get().lastNameTv != null) {
                fragmentRef.get().lastNameTv.setSelected(false);
                fragmentRef.get().lastNameTv = fragmentRef.get().clickNameTv;
            }
            if(fragmentRef.get().clickAgeTv != null) {
                fragmentRef.get().clickAgeTv.setSelected(true);
            }
            if(fragmentRef.get().lastAgeTv != null) {
                fragmentRef.get().lastAgeTv.setSelected(false);
                fragmentRef.get().lastAgeTv = fragmentRef.get().clickAgeTv;
            }
        }

        @Override
        public void onClickModifyBaby(String id, String nick, String bd, String ava, String gender) {
            // Editing a baby also sits behind the safe-mode dialog; on unlock, the edit screen is
            // started from the fragment's activity with the values that BabySwitchDialog passed
            // in.
            if(fragmentRef.get().isAdded()){
                SafeModeDialogFragment safeModeFragment = SafeModeDialogFragment.getInstance(fragmentRef.get().getFragmentManager());
                safeModeFragment.setUnlockListener(new SafeModeDialogFragment.UnlockListener() {
                    @Override
                    public void onUnlock() {
                        FragmentActivity activity = fragmentRef.get().getActivity();
                        Intent intent = OnBoardingIntentHelper.makeIntentForBabyEdit(activity, id, nick, bd, ava, gender);
                        activity.startActivity(intent);
                        activity.overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                safeModeFragment.show(fragmentRef.get().getFragmentManager());
            }
        }
    }

    /**
     * Turns the host's tab indicator off only when the message, coin and FAQ dots are all not
     * visible; it never turns the indicator on.
     */
    private void isHideRedBot(MainActivity activity) {
        if (mMessageRedDot.getVisibility() != View.VISIBLE && mGuaCoinRedDot.getVisibility() != View.VISIBLE && mFaqRedDot.getVisibility() != View.VISIBLE) {
            activity.showIndicatorRedDot(false);
        }
    }

    private void showGuaCoin() {
        Intent intent = GuaCoinActivity.makeIntent(getActivity());
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
    }

    /**
     * indexToShow is sent as KEY_INDEX_TO_SHOW; both callers in this class pass 0.
     */
    private void showMyForum(Activity activity, int indexToShow) {
        Intent intent = new Intent();
        intent.setClass(activity, PersonalForumInfoActivity.class);
        intent.putExtra("KEY_ME_MYSELF", true);
        intent.putExtra("KEY_INDEX_TO_SHOW", indexToShow);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
    }

    /**
     * Id of the view tapped while signed out, or -1; onLoginSucceed reads it to continue adding a
     * baby or opening the forum. Its starting value 0 matches no case there.
     */
    private int mCurClickId;

    /**
     * Handles taps on the scan icon, add-baby views, top bar and avatar; these views use plain
     * click listeners rather than ClickManager.
     */
    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.scan:
                    goScan();
                    break;
                case R.id.add_baby_iv:
                case R.id.nobaby_placeholder: {
                    if (isAdded()) {
                        if (UserInfoManager.getInstance().isLoggedIn()) {
                            gotoAddBaby();
                        } else {
                            // Stored so that onLoginSucceed can call gotoAddBaby once the user has
                            // signed in.
                            mCurClickId = v.getId();
                            showLoginDialog(R.string.add_baby_need_login_tips);
                        }
                    }
                    break;
                }
                case R.id.top_bar:
                    // In debug builds, ten taps on the top bar toggle the debug mode and restart the app
                    if (SdkConfig.DEBUG_MODE) {
                        // counter persists across taps and is reset only after the tenth tap
                        // triggers the toggle.
                        counter++;
                        if (counter >= 10) {
                            int current_mode = PrefsUtils.getInt("D_M", 0);
                            int mode = 0;
                            // Flips the stored D_M value: 0 becomes 1, and 1 or any other value
                            // becomes 0.
                            switch (current_mode) {
                                case 0:
                                    mode = 1;
                                    break;
                                case 1:
                                    mode = 0;
                                default:
                                    break;
                            }
                            // Written synchronously because the process is killed shortly
                            // afterwards, before an asynchronous write might finish.
                            PrefsUtils.putIntSync("D_M", mode);
                            // After 200 ms, an alarm is set to start MainActivity 100 ms later
                            // through a PendingIntent, replacing any pending one with the same id
                            // because of FLAG_CANCEL_CURRENT. The process is then killed, so the
                            // new mode is read on a fresh start.
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {

                                    Intent mStartActivity = new Intent(getActivity(), MainActivity.class);
                                    int mPendingIntentId = 123456;
                                    PendingIntent mPendingIntent = PendingIntent.getActivity(getActivity(), mPendingIntentId, mStartActivity,
                                            PendingIntent.FLAG_CANCEL_CURRENT);
                                    AlarmManager mgr = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
                                    mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);
                                    android.os.Process.killProcess(android.os.Process.myPid());
                                }
                            }, 200);
                            counter = 0;
                        }
                    }
                    break;
                case R.id.user_ava_iv:
                    if (isAdded()) {
                        if (UserInfoManager.getInstance().isLoggedIn()) {
                            // Signed-in users get ModifyPersonalInfoDialog in the child fragment
                            // manager; signed-out users are sent to sign-in without setting
                            // mCurClickId, so nothing continues after login.
                            ModifyPersonalInfoDialog fragment = ModifyPersonalInfoDialog.findOrCreateFragment(getChildFragmentManager());
                            fragment.show(getChildFragmentManager());
                        } else {
                            showLoginDialog(R.string.add_user_need_login_tips);
                        }
                    }
                    break;
            }
        }
    };

    private boolean fromAvaClick = false;
    /**
     * progressDialog covers baby switching and is closed by onSwitchChild; progressDlg covers
     * login and is closed on success, on failure or in onResume.
     */
    private Dialog progressDialog;
    private ProgressDialogFragment progressDlg;
    private int mUnreadCount = 0;
    /**
     * Number of top-bar taps counted toward the debug toggle.
     */
    private int counter = 0;
    private IWXAPI mApi;
    /**
     * Receives delayed red-dot messages as well as delayed runnables such as the debug restart and
     * the dismissal of the switch progress dialog.
     */
    private RedDotHandler mHandler;
    private MainActivity mMainActivity;

    /**
     * Binds the views and fills them in order; each update below needs the views found before it.
     * updateChildListUI runs before nameingBabyFloatingTv is found, so its call to
     * showNamingBabyFloatingDlg sees that field as null and does nothing here, which leaves the
     * hint to onStart.
     */
    private void initUIComponent(View parent) {
        mSocietyViewBg = (View) parent.findViewById(R.id.society_identity_container);
        mAddBabyIv = (ImageView) parent.findViewById(R.id.add_baby_iv);
        mAddBabyIv.setOnClickListener(mOnClickListener);
        mNoBabyHolder = parent.findViewById(R.id.nobaby_placeholder);
        mNoBabyHolder.setOnClickListener(mOnClickListener);
        mBabyTv = parent.findViewById(R.id.class_tv);


        View topBar = parent.findViewById(R.id.top_bar);
        topBar.setOnClickListener(mOnClickListener);
        mForumEntrance = parent.findViewById(R.id.setting_forum_container);
        // ClickManager.clicks returns a subscription that goes into getSubscriptions(), so these
        // handlers stay active as long as that list keeps them.
        getSubscriptions().add(ClickManager.clicks(mForumEntrance, v -> {
            gotoForum(mForumEntrance);
        }));
        mGuaCoinContainer = parent.findViewById(R.id.gua_coin_container);
        getSubscriptions().add(ClickManager.clicks(mGuaCoinContainer, v -> {
            gotoGuaCoin();
        }));
        View leftArrowLayout = parent.findViewById(R.id.action_back);
        // The back arrow is visible only when fromAvaClick is true.
        leftArrowLayout.setVisibility(fromAvaClick ? View.VISIBLE : View.INVISIBLE);

        mPersonalProfileBg = (ImageView) parent.findViewById(R.id.setting_bg_iv);
        mProfileBgMask = (FrameLayout) parent.findViewById(R.id.profile_bg_mask);
        mUserAvaIv = (ImageView) parent.findViewById(R.id.user_ava_iv);
        mUserAvaIv.setOnClickListener(mOnClickListener);

        mUsersInfoTv = (TextView) parent.findViewById(R.id.user_info_tv);
        mDesc = (TextView) parent.findViewById(R.id.personal_desc);
        mCity = (TextView) parent.findViewById(R.id.user_city_info);
        mGuaId = (TextView) parent.findViewById(R.id.user_guaid);//瓜神ID
        getSubscriptions().add(ClickManager.clicks(mGuaId, v -> {
            if(mGuaId != null) {
                copyGuaIdToClipBoard();
            }
        }));
        mTagContainer = (LinearLayout) parent.findViewById(R.id.identity_tag_container);//用户分组标签
        mMessageCenter = parent.findViewById(R.id.messager_center_container);
        getSubscriptions().add(ClickManager.clicks(mMessageCenter, v -> gotoMessageCenter()));
        settingPage = (RelativeLayout) parent.findViewById(R.id.settings_container);
        getSubscriptions().add(ClickManager.clicks(settingPage, v -> {
            showSafeMode();
        }));
        mMessageRedDot = (ImageView) parent.findViewById(R.id.messager_red_dot_iv);
        mGuaCoinRedDot = (ImageView) parent.findViewById(R.id.gua_coin_red_dot_iv);
        mGuaCoinHint = (TextView) parent.findViewById(R.id.gua_coin_hint_entrance);
        childListContainer = (LinearLayout) parent.findViewById(R.id.child_list_container);
        updateChildListUI();
        String ava = UserInfoManager.getInstance().getAvatar();
        // The avatar is loaded only for a signed-in user with a stored avatar; otherwise the image
        // keeps its layout default.
        if(UserInfoManager.getInstance().isLoggedIn() && !TextUtils.isEmpty(ava)){
            loadUserAvatar();
        }
        loadUserInfoBg();
        mDesc.setText(UserInfoManager.getInstance().getDesc());
        updateUserTags();
        updateUserCity();
        updateUserGuaId();
        updateGuaCoinReddot();
        updateGuaCoin();

        nameingBabyFloatingTv = (TextView) parent.findViewById(R.id.naming_baby_floating);
        nameingBabyFloatingTv.setVisibility(View.INVISIBLE);


        mEshopEntrance = parent.findViewById(R.id.setting_eshop_container);
        getSubscriptions().add(ClickManager.clicks(mEshopEntrance, v -> {
            gotoEshop();
        }));
        mBuyedGoodsContainer = (RelativeLayout) parent.findViewById(R.id.setting_buyed_goods_container);
        getSubscriptions().add(ClickManager.clicks(mBuyedGoodsContainer, v -> {
            goToBuyedGoodsPage();
        }));
        mFaqRedDot = (ImageView) parent.findViewById(R.id.faq_red_dot);
        mFaqContainer = (RelativeLayout) parent.findViewById(R.id.faq_container);
        getSubscriptions().add(ClickManager.clicks(mFaqContainer, v -> {
            goFaq();
        }));

        mVipContainer = (RelativeLayout) parent.findViewById(R.id.vip_container);
        getSubscriptions().add(ClickManager.clicks(mVipContainer, v -> {
            goRenewal();
        }));
        mVipDesc = (TextView) parent.findViewById(R.id.vip_desc);
        mVipValidity = (TextView) parent.findViewById(R.id.vip_validity);
        updateVip();

        mGiftContainer = (RelativeLayout) parent.findViewById(R.id.gift_container);
        mAcquireCourse = (ImageView) parent.findViewById(R.id.acquire_course);
        ImageView animBg = (ImageView) parent.findViewById(R.id.anim_bg);
        doBgAnim(animBg);
        mAcquireCourse.setOnClickListener(this);

        mScan = (ImageView) parent.findViewById(R.id.scan);
        mScan.setOnClickListener(mOnClickListener);//扫描二维码
        // The bind row bind_wechat_ph is hidden when AppInstallChecker.isWeChatInstalled() returns
        // false.
        parent.findViewById(R.id.bind_wechat_ph).setVisibility(!AppInstallChecker.getInstance().isWeChatInstalled()?View.GONE:View.VISIBLE);
        mBindWeChatSwbtn = (SwitchButton)parent.findViewById(R.id.bind_wechat_sw_btn);
        // Must run after mBindWeChatSwbtn is found, because it sets the switch state and its
        // listener.
        updateBindWeChat();
        mScrollview = parent.findViewById(R.id.scrollView);
    }

    private SwitchButton mBindWeChatSwbtn;
    /**
     * Syncs the switch with UserInfoManager.isWechatBound() and attaches a new listener. If a
     * listener from an earlier call fires on setCheckedImmediately, swBtnReverse makes it ignore
     * that change; the flag is lowered only after the new listener is in place.
     */
    private void updateBindWeChat() {
        boolean wechatBinded = UserInfoManager.getInstance().isWechatBound();
        swBtnReverse = true;
        mBindWeChatSwbtn.setCheckedImmediately(wechatBinded);
        mBindWeChatSwbtn.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (!swBtnReverse) {
                wechatCheckedChange(isChecked);
            }
        });
        swBtnReverse = false;
    }

    private ScanResult mScanResult;
    /**
     * Turning the switch on starts LoginActivity in bind mode, and turning it off asks for
     * confirmation first. isWechatBind is raised in both cases and cleared when one of the events
     * 4117 to 4120 arrives.
     */
    private  void wechatCheckedChange(boolean checkedState){
        if(isAdded()) {
            isWechatBind = true;
            if (checkedState) {
                bindWechatNow(LoginActivity.LOGIN_TYPE.TYPE_WECHAT);
            } else {
                // The dialog texts are passed as arguments; a dialog that is already added has its
                // existing bundle cleared and refilled instead of receiving a new one through
                // setArguments.
                StandardExitDialogFragment standardExitFragment = StandardExitDialogFragment.getInstance(getChildFragmentManager());
                Bundle bundle = new Bundle();
                bundle.putString("ALERT_TEXT", "确定要取消绑定微信？");
                bundle.putString("CONFIRM_TEXT", "确定");
                bundle.putString("CANCLE_TEXT", "取消");
                if (standardExitFragment.isAdded()) {
                    Bundle arguments = standardExitFragment.getArguments();
                    if (arguments != null) {
                        arguments.clear();
                        arguments.putAll(bundle);
                    }
                } else {
                    standardExitFragment.setArguments(bundle);
                }
                // Confirming calls SignInManager.logout(). Cancelling posts SourceEvent 4120,
                // which addEventObserver routes to onBindWeChatFail, so updateBindWeChat sets the
                // switch back to the stored bound state.
                standardExitFragment.setCallback(new StandardExitDialogFragment.StandardExitCallback() {
                    @Override
                    public void onConfirm() {
                        SignInManager.getInstance().logout();
                    }

                    @Override
                    public void onCancel() {
                        RxBus.getInstance().post(new SourceEvent(4120));
                    }
                });
                standardExitFragment.setClickCancelFlag(true);
                standardExitFragment.show(getChildFragmentManager());
            }
        }
    }
    /**
     * Starts LoginActivity with login_type and source bind_weichat from the activity, so no result
     * returns to this fragment; this class learns the outcome only through the SourceEvent types
     * 4117 and 4118 handled in addEventObserver.
     */
    private void bindWechatNow(int loginType) {
        Intent intent = new Intent(getActivity(),LoginActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("login_type",loginType);
        bundle.putString("source","bind_weichat");
        intent.putExtras(bundle);
        getActivity().startActivity(intent);
    }

    /**
     * Starts the TV-login scanner under REQUEST_CODE_SCAN; its result goes to mScanResult in
     * onActivityResult.
     */
    private void goScan() {
        Intent intent = CaptureActivity.makeIntentForTvLoginScan(getContext());
        getActivity().overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
        startActivityForResult(intent, REQUEST_CODE_SCAN);
    }

    private void setAcquireCourseImg() {
        // Does nothing unless the WechatSubscribeManager template has an image URL. Otherwise
        // Glide loads the image center-cropped into mAcquireCourse with a circle placeholder,
        // using the application context, so the request is not tied to this fragment's lifecycle.
        if (WechatSubscribeManager.getInstance().template == null ||
                TextUtils.isEmpty(WechatSubscribeManager.getInstance().template.img)) {
            return;
        }
        Glide.with(AppContext.getContext()).load(WechatSubscribeManager.getInstance().template.img).placeholder(getResources().getDrawable(R.drawable.circle_placeholder)).centerCrop().into(mAcquireCourse);
    }

    /**
     * The row is shown only for members, but the texts are set for every status: "valid" shows the
     * valid text plus getDuets(), "expired" and "empty" show their own text with no validity, and
     * any other value, null included, blanks both.
     */
    private void updateVip() {
        mVipContainer.setVisibility(UserInfoManager.getInstance().isMember() ? View.VISIBLE : View.GONE);
        String status = UserInfoManager.getInstance().getMembershipStatus();
        if ("valid".equals(status)) {
            mVipDesc.setText(R.string.membership_valid);
            mVipValidity.setText(UserInfoManager.getInstance().getDuets());
        } else if ("expired".equals(status)) {
            mVipDesc.setText(R.string.membership_expired);
            mVipValidity.setText("");
        } else if ("empty".equals(status)) {
            mVipDesc.setText(R.string.membership_empty);
            mVipValidity.setText("");
        } else {
            mVipDesc.setText("");
            mVipValidity.setText("");
        }
    }

    private void goRenewal() {
        BuyUtil.goMemberRenewal(getContext());
    }

    private void goFaq() {
        Map<String, Object> mapAmp = new HashMap<>();
        mapAmp.put("Type", "feedback");
        AnalyticsTracker.getInstance().trackEvent("Setting Action", mapAmp);
        Intent intent = new Intent(getContext(), FaqActivity.class);
        startActivity(intent);
    }

    /**
     * Shows the credit count when it is above zero; for example, 5 credits formats gua_coin_hint
     * with 5. A count of zero or below falls back to the invite-friends text.
     */
    private void updateGuaCoin() {
        if (isAdded()) {
            int coinNum = UserInfoManager.getInstance().getCredits();
            if(coinNum > 0){
                mGuaCoinHint.setText(getString(R.string.gua_coin_hint, UserInfoManager.getInstance().getCredits()));
            }else {
                mGuaCoinHint.setText(getString(R.string.invite_friends_earn_coin));
            }
        }
    }

    private void updateGuaCoinReddot() {
    }

    /**
     * Stores the clicked flag asynchronously, then refreshes the coin dot.
     */
    private void markGuaCoinClicked() {
        PrefsUtils.putBooleanAsync("PREFS_KEY_GUA_COIN_CLICKED_FLAG", true);
        updateGuaCoinReddot();
    }

    private void updateUserCity() {
        // The city row shows only for a signed-in user with a non-empty city, but the text is set
        // either way.
        mCity.setVisibility(UserInfoManager.getInstance().isLoggedIn() && !TextUtils.isEmpty(UserInfoManager.getInstance().getCity()) ? View.VISIBLE : View.GONE);
        mCity.setText(UserInfoManager.getInstance().getCity());
    }

    private void updateUserGuaId() {
        // Formats through the application context rather than through the fragment, so it does not
        // depend on isAdded.
        mGuaId.setText(AppContext.getContext().getString(R.string.guaid, UserInfoManager.getInstance().getGuaid()));
    }

    /**
     * Shows the message and FAQ dots on request and re-queues the request every 3000 ms while the
     * target view is not yet bound. Runnables posted with postDelayed carry what 0, fall through
     * to the default branch and still run through super.dispatchMessage.
     */
    static class RedDotHandler extends Handler {
        WeakReference<SettingPageFragment> fragmentRef;

        public RedDotHandler(SettingPageFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void dispatchMessage(Message msg) {
            // Once the fragment has been collected, every message is dropped, posted runnables
            // included.
            if (fragmentRef == null || fragmentRef.get() == null) {
                return;
            }
            switch (msg.what) {
                case SHOW_RED_DOT:
                    if (fragmentRef.get().mMessageRedDot != null) {
                        fragmentRef.get().mMessageRedDot.setVisibility(View.VISIBLE);
                    } else {
                        // removeMessages runs first so that at most one retry of this code is
                        // pending.
                        fragmentRef.get().mHandler.removeMessages(SHOW_RED_DOT);
                        fragmentRef.get().mHandler.sendEmptyMessageDelayed(SHOW_RED_DOT, 3000);
                    }
                    break;
                // The hide codes are accepted but take no action; hiding happens directly in
                // showRedDot and showFeedBackRedDot.
                case HIDE_RED_DOT:
                    break;
                case SHOW_SETTING_RED_DOT:
                    if (fragmentRef.get().mFaqRedDot != null) {
                        fragmentRef.get().mFaqRedDot.setVisibility(View.VISIBLE);
                    } else {
                        fragmentRef.get().mHandler.removeMessages(SHOW_SETTING_RED_DOT);
                        fragmentRef.get().mHandler.sendEmptyMessageDelayed(SHOW_SETTING_RED_DOT, 3000);
                    }
                    break;
                case HIDE_SETTING_RED_DOT:
                    break;
                default:
                    super.dispatchMessage(msg);
                    break;
            }
        }
    }

    /**
     * Shows the floating naming hint with its bobbing animation until the user has tapped a baby
     * row, which sets NAME_BABY_FLOAT_HIDE; after that, the method only stops any running
     * animation.
     */
    private void showNamingBabyFloatingDlg() {
        boolean hide = PrefsUtils.getBoolean("NAME_BABY_FLOAT_HIDE", false);
        if (nameingBabyFloatingTv != null) {
            if(!hide) {
                nameingBabyFloatingTv.setVisibility(View.VISIBLE);
                // The amplitude is 15 dp converted to pixels, of which executeTransaction uses two
                // fifths.
                executeTransaction(nameingBabyFloatingTv, 0, DensityUtil.dpToPx(15));
            } else {
                stopAnim();
            }
        }
    }

    /**
     * Cancelling also fires onAnimationCancel, which removes the animator's listeners.
     */
    private void stopAnim() {
        if (nameingBabyFloatingTv != null) {
            if (mYtransAnimator != null) {
                mYtransAnimator.cancel();
            }
            nameingBabyFloatingTv.setVisibility(View.INVISIBLE);
        }
    }

    // Moves the view up and down, reversing at each end, without stopping
    private void executeTransaction(View view, int x, int y) {
        // Animates translationY from 0 to 2/5 of y; with y = dpToPx(15) that is 6 dp, for example
        // 18 px on a density-3 screen where 15 dp is 45 px.
        mYtransAnimator = ObjectAnimator
                .ofFloat(view, "translationY", 0, y * 2f / 5f)
                .setDuration(ANIMATION_DURATION);
        // 2 is ValueAnimator.REVERSE, so each repeat runs the opposite way instead of jumping back
        // to 0.
        mYtransAnimator.setRepeatMode(2);
        // With Integer.MAX_VALUE repeats, the bounce in practice runs until stopAnim cancels it.
        mYtransAnimator.setRepeatCount(Integer.MAX_VALUE);
        AccelerateDecelerateInterpolator mDecelerateInterpolator = new AccelerateDecelerateInterpolator();
        mYtransAnimator.setInterpolator(mDecelerateInterpolator);
        mYtransAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Listeners are removed on end and on cancel, so a finished animator no longer
                // references this anonymous listener and, through it, the fragment.
                animation.removeAllListeners();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                animation.removeAllListeners();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        mYtransAnimator.start();
    }

    /**
     * Renders the baby list from UserInfoManager. A null or empty list shows the add and
     * placeholder views and hides the container. Otherwise rows are rebuilt only when the list
     * differs from lastBabyList, so refreshes with equal data keep the existing rows and their
     * selection.
     */
    private void updateChildListUI() {
        ArrayList<UserInfoTemplate.BabyInfoData> list = UserInfoManager.getInstance().getBabies();
        if (list == null || list.size() == 0) {
            mAddBabyIv.setVisibility(View.VISIBLE);
            mNoBabyHolder.setVisibility(View.VISIBLE);
            mBabyTv.setVisibility(View.VISIBLE);
            childListContainer.setVisibility(View.GONE);
            return;
        }
        // Every non-empty refresh starts the floating hint again unless it has been turned off.
        showNamingBabyFloatingDlg();
        mAddBabyIv.setVisibility(View.VISIBLE);
        mNoBabyHolder.setVisibility(View.GONE);
        mBabyTv.setVisibility(View.GONE);
        childListContainer.setVisibility(View.VISIBLE);

        // ArrayList.equals compares element by element, so a new list object whose items are equal
        // under BabyInfoData.equals skips the rebuild.
        if (lastBabyList == null || !lastBabyList.equals(list)) {
            lastBabyList = list;
            childListContainer.removeAllViews();
            LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Each row gets a 20 dp right margin.
            llp.setMargins(0, 0, DensityUtil.dpToPx(20), 0);

            if (list != null) {
                int index = 0;
                for (UserInfoTemplate.BabyInfoData item : list) {
                    // Inflated without a parent and then added with llp below, so these layout
                    // params are the ones applied.
                    View view = mInflater.inflate(R.layout.child_list_item_layout, null, true);
                    final RoundedImageView iv = (RoundedImageView) view.findViewById(R.id.baby_avatar_iv);
                    View textParent = view.findViewById(com.alvetro.sgqbniuwa.R.id.text_container);
                    textParent.setVisibility(View.VISIBLE);
                    final TextView nameTv = (TextView) view.findViewById(com.alvetro.sgqbniuwa.R.id.name);
                    final TextView ageTv = (TextView) view.findViewById(R.id.age);
                    // The stored chosen index marks one row as selected; with two babies and a
                    // chosen index of 1, the second row is selected and its views become the last*
                    // views.
                    int curIndex = UserInfoManager.getInstance().loadChosenBabyIndex();
                    if(curIndex == index){
                        lastIv = iv;
                        lastNameTv = nameTv;
                        lastAgeTv = ageTv;
                        iv.setSelected(true);
                        nameTv.setSelected(true);
                        ageTv.setSelected(true);
                    }
                    // The tag holds the raw avatar URL, so the image is requested again only when
                    // that URL differs.
                    if (iv.getTag() == null || !iv.getTag().equals(item.ava)) {
                        // Empty URLs pass through unchanged; non-empty ones get the fixed
                        // "?imageMogr2/thumbnail/200x" suffix.
                        String s = TextUtils.isEmpty(item.ava)?item.ava:item.ava+"?imageMogr2/thumbnail/200x";
                        ImageLoader.getInstance().displayImage(s, iv, ImageOptionsProvider.getInstance().getChildAvatarOptions(), new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String imageUri, View view) {

                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                if(iv != null)
                                    iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                if(iv != null)
                                    iv.setScaleType((imageUri != null && imageUri.contains("http://")) ? ImageView.ScaleType.CENTER_CROP : ImageView.ScaleType.FIT_CENTER);
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {
                                if(iv != null)
                                    iv.setScaleType(ImageView.ScaleType.FIT_CENTER);

                            }
                        });
                        iv.setTag(item.ava);
                    }

                    // bd is parsed as an ISO date into milliseconds, and AgeUtil formats it for
                    // the age label.
                    long time = DateUtils.parseIsoToMillis(item.bd);
                    Date date = new Date(time);

                    String age = null;
                    if (date != null) {
                        age = AgeUtil.formatAge(date);
                    }

                    nameTv.setText(item.nick);
                    ageTv.setText(age);
                    childListContainer.addView(view, llp);
                    // The row index is kept in the view tag and handed to BabySwitchDialog on tap,
                    // so the dialog knows which position to switch to.
                    view.setTag(index);

                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (isAdded()) {
                                // Records the tapped row's views so that SwitchBabyListener can
                                // update their selection when the switch is chosen.
                                clickBaby = item;
                                clickIv = iv;
                                clickNameTv = nameTv;
                                clickAgeTv = ageTv;
                                BabySwitchDialog fragment = BabySwitchDialog.findOrCreateFragment(getChildFragmentManager());
                                // Integer.valueOf(String.valueOf(tag)) turns the Integer tag back
                                // into an index by way of its string form.
                                fragment.setData(item._id, item.nick, item.bd, item.ava, item.gender, Integer.valueOf(String.valueOf(v.getTag())));
                                fragment.setClickSwitchBabyListener(mSwitchBabyListener);
                                fragment.show(getChildFragmentManager());
                                // The first tap on any baby row turns the floating naming hint off
                                // permanently and hides it right away.
                                PrefsUtils.putBooleanAsync("NAME_BABY_FLOAT_HIDE", true);
                                if (nameingBabyFloatingTv != null) {
                                    nameingBabyFloatingTv.setVisibility(View.INVISIBLE);
                                }
                            }
                        }
                    });
                    index++;
                }
            }
        }
    }

    /**
     * Builds a full-screen progress dialog that cannot be cancelled and replaces any earlier one
     * in progressDialog; any exception from show is swallowed, which leaves the dialog unshown.
     */
    private void showProgressDialog() {//显示进度框
        progressDialog = new Dialog(getActivity(), R.style.FullScreenDialog);
        progressDialog.getWindow().getAttributes();
        progressDialog.setContentView(R.layout.progress_dialog_fragment_layout);
        int width = ViewGroup.LayoutParams.WRAP_CONTENT, height = ViewGroup.LayoutParams.WRAP_CONTENT;
        progressDialog.getWindow().setLayout(width, height);
        // Neither the back key nor an outside tap closes it; onSwitchChild dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        try {
            progressDialog.show();
        } catch (Exception e) {
            //do nothing
        }
    }

    /**
     * Shows the given hint message and opens sign-in; callers that need to continue after login
     * set mCurClickId themselves.
     */
    private void showLoginDialog(int resId) {
        Intent intent;
        if(isAdded()) {
            SystemMsgService.showResource(resId);
            intent = SignInActivity.makeIntent(getActivity());
            startActivity(intent);
        }
    }

    /**
     * Refreshes user data from the server for signed-in users. The call runs on the io scheduler
     * with a 3-second timeout and delivers on the main thread, where the reply is saved to
     * UserInfoManager and each header section is redrawn. Errors, timeouts included, leave the
     * cached data on screen.
     */
    private void requestUsers(){
        if(UserInfoManager.getInstance().isLoggedIn()) {
            String uid = UserInfoManager.getInstance().getUserId();
            getSubscriptions().add(ApiClient.getInstance().apiService().getUserInfo(uid).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
                    .timeout(3L, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new rx.Subscriber<UserInfoTemplate>() {
                        @Override
                        public void onNext(UserInfoTemplate userInfoTemplate) {
                            handleUserInfo(userInfoTemplate);
                        }

                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                        }

                        private void handleUserInfo(UserInfoTemplate userInfoTemplate) {
                            if (userInfoTemplate != null) {
                                UserInfoTemplate currentUserInfo = userInfoTemplate;
                                // update local user cache
                                UserInfoManager.getInstance().saveTemplate(currentUserInfo);
                                updateRegisterTv();
                                updateUserCity();
                                updateUserGuaId();
                                loadUserAvatar();
                                mDesc.setText(UserInfoManager.getInstance().getDesc());
                                loadUserInfoBg();
                                updateChildListUI();
                                updateGuaCoinReddot();
                                updateGuaCoin();
                                updateVip();
                            }
                        }
                    }));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume and onHiddenChanged(false) both refresh the page: resume covers a return from
        // another activity, and unhide covers tab switches that only hide and show this fragment.
        setAcquireCourseImg();
        MobclickAgent.onPageStart("Other page");
        requestUsers();
        // The indicator is recomputed only for signed-out users or users without groups; it is on
        // if either host flag is set or if the message or coin dot is visible.
        if (!UserInfoManager.getInstance().isLoggedIn() || !UserInfoManager.getInstance().hasGroups()) {
            Activity activity = getActivity();
            if (isAdded() && activity != null && activity instanceof MainActivity) {
                ((MainActivity) activity).showIndicatorRedDot(((MainActivity) activity).shouldRecvMsgShowRedDot || ((MainActivity) activity).shouldRecvNotifShowRedDot || mMessageRedDot.getVisibility() == View.VISIBLE || mGuaCoinRedDot.getVisibility() == View.VISIBLE);
            }
        }
        // Closes a login progress dialog that is still open, using dismissAllowingStateLoss in
        // case state has already been saved.
        if (progressDlg != null && progressDlg.isAdded()) {
            progressDlg.dismissAllowingStateLoss();
        }
        if (mSocietyViewBg != null) {
            mSocietyViewBg.setBackgroundColor(getResources().getColor(R.color.white));
        }
        // The gift row shows only while a template exists; event 4147 runs this check again.
        checkIfNeedShowWechatSubscribeIcon();
        needShowAcquireCouseDialog();
    }

    private void checkIfNeedShowWechatSubscribeIcon() {
        if (mGiftContainer != null) {
            mGiftContainer.setVisibility(WechatSubscribeManager.getInstance().template == null ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * While the host reports that this page is current, a WechatSubscribeManager template opens
     * its URL through DeepLinkRouter unless PREFS_KEY_HAS_WECHAT_SUBSCRIBE_DIALOG_SHOW is already
     * true.
     */
    private void needShowAcquireCouseDialog() {
        if (getActivity() instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) getActivity();
            if (mainActivity.isCurrentOnMyPage()) {
                boolean hasAcquireCourse = PrefsUtils.getBoolean("PREFS_KEY_HAS_WECHAT_SUBSCRIBE_DIALOG_SHOW", false);
                if (!hasAcquireCourse && WechatSubscribeManager.getInstance().template != null) {
                    DeepLinkRouter.open(getActivity(), WechatSubscribeManager.getInstance().template.url);
                }
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            setAcquireCourseImg();
            checkIfNeedShowWechatSubscribeIcon();
            requestUsers();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with stopAnim in onStop, so the bounce runs only while the page is started.
        showNamingBabyFloatingDlg();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Closes the analytics page that onPageStart opened in onResume.
        MobclickAgent.onPageEnd("Other page");
        stopAnim();
    }

    @Override
    public void onDestroy() {
        // Cancels the pulse animation before the base class tears down.
        cancelAnim();
        super.onDestroy();
    }

    private void addEventObserver() {
        // Routes SourceEvent types in order: 4096 to 4103 go to onLogining, onLoginSucceed,
        // onLoginFailed, onLogout, onSwitchChild, onUpdateChildAvatar, onUpdateUserInfo and
        // onChildGained; 4117 to 4120 end a bind or unbind; 4147 rechecks the gift row. Stream
        // errors go to an empty handler.
        getSubscriptions().add(RxBus.getInstance().toObservable(SourceEvent.class).subscribe((loginEvent) -> {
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
                case 4099:
                    onLogout();
                    break;
                case 4100:
                    onSwitchChild();
                    break;
                case 4101:
                    onUpdateChildAvatar();
                    break;
                case 4102:
                    onUpdateUserInfo();
                    break;
                case 4103:
                    onChildGained();
                    break;
                // 4117 and 4119 show a toast, while 4118 and 4120 resync the switch from stored
                // state; all four clear isWechatBind.
                case 4117:
                    SystemMsgService.show("绑定成功");
                    isWechatBind = false;
                    break;
                case 4118:
                    onBindWeChatFail();
                    isWechatBind = false;
                    break;
                case 4119:
                    SystemMsgService.show("解绑成功");
                    isWechatBind = false;
                    break;
                case 4120:
                    onBindWeChatFail();
                    isWechatBind = false;
                    break;
                case 4147:
                    checkIfNeedShowWechatSubscribeIcon();
                    break;
            }
        }, ex -> {
        }));
    }

    /**
     * Sets the switch back to UserInfoManager's stored bound state without starting a new bind.
     */
    private void onBindWeChatFail() {
        updateBindWeChat();
    }

    /**
     * Redraws the header from the new account data, closes the login progress dialog, then
     * continues any action that was waiting for sign-in.
     */
    public void onLoginSucceed() {
        loadUserAvatar();
        loadUserInfoBg();
        updateRegisterTv();
        updateChildListUI();
        updateUserTags();
        updateUserCity();
        updateUserGuaId();
        updateVip();
        // Skipped while a bind started from the switch is in progress, so the switch is not reset
        // partway through.
        if(!isWechatBind) {
            updateBindWeChat();
        }
        mDesc.setText(UserInfoManager.getInstance().getDesc());
        if (progressDlg != null && progressDlg.isAdded()) {
            progressDlg.dismissAllowingStateLoss();
        }
        // Continues the action stored in mCurClickId and resets it to -1; any other id is left as
        // it is.
        switch (mCurClickId) {
            case R.id.add_baby_iv:
            case R.id.nobaby_placeholder:
                gotoAddBaby();
                mCurClickId = -1;
                break;
            case R.id.setting_forum_container:
                if (isAdded()) {
                    showMyForum(getActivity(), 0);
                }
                mCurClickId = -1;
                break;
        }
    }

    private void updateRegisterTv() {
        String nick = UserInfoManager.getInstance().getNick();
        if (TextUtils.isEmpty(nick)) {
            mUsersInfoTv.setText(R.string.default_user_nick);
        } else {
            mUsersInfoTv.setText(nick);
        }
    }

    private void gotoAddBaby() {
        Intent intent =  BabyInfoActivity.makeIntentForBabyAdd(getActivity());
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
    }

    public void onLoginFailed() {
        if (progressDlg != null && progressDlg.isAdded()) {
            progressDlg.dismissAllowingStateLoss();
        }
    }

    public void onChildGained() {
        updateRegisterTv();
        updateChildListUI();
    }

    /**
     * Resets the header sections to the signed-out state; the avatar is set to the placeholder
     * directly because loadUserAvatar skips empty avatars, and the new tag makes the next login
     * load the image again.
     */
    public void onLogout() {
        mDesc.setText(UserInfoManager.getInstance().getDesc());
        updateRegisterTv();
        updateChildListUI();
        updateUserTags();
        updateUserCity();
        updateUserGuaId();
        loadUserInfoBg();
        updateVip();
        updateBindWeChat();
        mUserAvaIv.setImageResource(R.drawable.profile_user_placeholder);
        mUserAvaIv.setTag(R.drawable.profile_user_placeholder);
    }

    /**
     * Closes the baby-switch progress dialog 300 ms after event 4100 arrives, posting through
     * mHandler.
     */
    public void onSwitchChild() {
        if (progressDialog != null) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    progressDialog.dismiss();
                }
            }, 300);
        }
    }

    public void onUpdateChildAvatar() {
        updateChildListUI();
    }

    /**
     * Gets or creates ProgressDialogFragment in the child manager and shows it, except when it is
     * both added and hidden.
     */
    public void onLogining() {
        progressDlg = ProgressDialogFragment.getInstance(getChildFragmentManager());
        if (progressDlg != null) {
            if (!progressDlg.isAdded() || !progressDlg.isHidden()) {
                progressDlg.showDialog(getChildFragmentManager());
            }
        }
    }

    /**
     * Unlike onLoginSucceed, it leaves city, id, membership and the bind switch as they are.
     */
    public void onUpdateUserInfo() {
        loadUserAvatar();
        loadUserInfoBg();
        updateRegisterTv();
        updateChildListUI();
        updateUserTags();
        mDesc.setText(UserInfoManager.getInstance().getDesc());
    }

    /**
     * Only picture type 4 is handled. The file at path is uploaded with QiniuUploader, the
     * returned URL is sent in a PATCH as the fifth UserEntity argument with all others null, and
     * the reply is saved before the background is reloaded. Upload failure and progress are
     * ignored; only a failed PATCH shows a message, and only while the fragment is added.
     */
    public void onNormalPicUpdate(int type, String path) {
        switch (type) {
            case 4:
                QiniuUploader qu = new QiniuUploader();
                qu.upload(type, path, new QiniuUploader.UploadListener() {
                    @Override
                    public void onSucceed(String url) {
                        UserEntity entity = new UserEntity(null, null, null, null, url, null);
                        String json = JsonHelper.toJson(entity);
                        RequestBody body = JsonRequestBodies.toJsonBody(json);
                        getSubscriptions().add(ApiClient.getInstance().apiService().patchUser(body).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new rx.Subscriber<UserInfoTemplate>() {
                                    @Override
                                    public void onNext(UserInfoTemplate userInfoTemplate) {
                                        handleUserInfo(userInfoTemplate);
                                    }

                                    @Override
                                    public void onCompleted() {

                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        if(isAdded()) {
                                            SystemMsgService.show("图片上传失败");
                                        }
                                    }

                                    private void handleUserInfo(UserInfoTemplate userInfoTemplate) {
                                        // Posting SourceEvent 4102 makes this fragment's own
                                        // observer call onUpdateUserInfo.
                                        RxBus.getInstance().post(new SourceEvent(4102));
                                        if (userInfoTemplate != null) {
                                            UserInfoManager.getInstance().saveTemplate(userInfoTemplate);
                                        }
                                        loadUserInfoBg();
                                    }
                                }));
                    }
                    @Override
                    public void onSucceed(String originUrl, String id) {

                    }
                    @Override
                    public void onFailed() {
                        //do nothing
                    }
                    @Override
                    public void onProgress(int percent) {
                        //do nothing
                    }
                });
                break;
        }
    }

    /**
     * Loads the avatar with the fixed thumbnail suffix. The view tag holds the last requested URL,
     * so an unchanged avatar is not loaded twice.
     */
    private void loadUserAvatar() {
        if (!TextUtils.isEmpty(UserInfoManager.getInstance().getAvatar())) {
            String url = UserInfoManager.getInstance().getAvatar() + "?imageMogr2/thumbnail/200x";
            if (mUserAvaIv.getTag() == null || !mUserAvaIv.getTag().equals(url)) {
                ImageLoader.getInstance().displayImage(url, mUserAvaIv, ImageOptionsProvider.getInstance().getUserAvatarOptions());
                mUserAvaIv.setTag(url);
            }
        }
    }

    /**
     * A signed-in user with a background URL gets it loaded with a 600x suffix, and the mask is
     * shown only once the image arrives. An empty URL or a signed-out user gets the default
     * drawable, no mask and a null tag, so any later URL is loaded again.
     */
    private void loadUserInfoBg() {
        if (UserInfoManager.getInstance().isLoggedIn()) {
            String bgUrl = UserInfoManager.getInstance().getBg();
            // The tag stores the raw URL without the suffix, so it is compared with getBg()
            // directly.
            if (mPersonalProfileBg.getTag() == null || !mPersonalProfileBg.getTag().equals(bgUrl)) {
                if (!TextUtils.isEmpty(bgUrl)) {
                    ImageLoader.getInstance().displayImage(bgUrl + "?imageMogr2/thumbnail/600x", mPersonalProfileBg, ImageOptionsProvider.getInstance().getBgOptions(), new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            mProfileBgMask.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {

                        }
                    });
                    mPersonalProfileBg.setTag(bgUrl);
                } else {
                    mPersonalProfileBg.setImageResource(R.drawable.profile_default_bg);
                    mProfileBgMask.setVisibility(View.GONE);
                    mPersonalProfileBg.setTag(null);
                }
            }
        } else {
            mPersonalProfileBg.setImageResource(R.drawable.profile_default_bg);
            mProfileBgMask.setVisibility(View.GONE);
            mPersonalProfileBg.setTag(null);
        }
    }

    /**
     * Showing is delayed by 300 ms through RedDotHandler, which also retries while the dot is not
     * yet bound; hiding happens at once.
     */
    public void showRedDot(boolean show) {
        if (show) {
            mHandler.sendEmptyMessageDelayed(SHOW_RED_DOT, 300);
        } else {
            if (mMessageRedDot != null) {
                mMessageRedDot.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Works like showRedDot for the FAQ dot; hiding it also checks again whether the host's
     * indicator can go off.
     */
    public void showFeedBackRedDot(boolean show) {
        if (show) {
            mHandler.sendEmptyMessageDelayed(SHOW_SETTING_RED_DOT, 300);
        } else {
            if (mFaqRedDot != null) {
                mFaqRedDot.setVisibility(View.INVISIBLE);
                if (isAdded()) {
                    Activity activity = getActivity();
                    if (activity != null && activity instanceof MainActivity) {
                        isHideRedBot((MainActivity) activity);
                    }

                }
            }
        }
    }

    /**
     * 进入消息中心
     *
     * @param activity
     */
    private void showMessageCenter(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, MessageCenterActivity.class);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
    }

    private void updateUserTags() {
        if(isAdded()) {
            UserTagHelper.getInstance().updateUserTags(UserInfoManager.getInstance().getTags(), lastTags, getActivity(), mTagContainer);
        }
    }

    /**
     * Only turns the host's indicator on; the message dot itself is shown by showRedDot.
     */
    public void changeRedBot() {
        if (isAdded()) {
            if (getActivity() != null && getActivity() instanceof MainActivity) {
                ((MainActivity) getActivity()).showIndicatorRedDot(true);
            }
        }
    }

    /**
     * Shows the FAQ dot and the indicator at once, so mFaqRedDot must already be bound;
     * onViewCreated meets this by calling it after onCreateView.
     */
    public void changeSettingBot() {
        mFaqRedDot.setVisibility(View.VISIBLE);
        if (isAdded()) {
            if (getActivity() != null && getActivity() instanceof MainActivity) {
                ((MainActivity) getActivity()).showIndicatorRedDot(true);
            }
        }
    }

    /**
     * Returns the fragment already registered under the canonical class name tag, or else a new
     * instance that this method does not add anywhere.
     */
    public static SettingPageFragment findOrCreateFragment(FragmentManager fm) {
        SettingPageFragment fragment = (SettingPageFragment) fm.findFragmentByTag(FRAGMENT_TAG);
        if (fragment == null) {
            fragment = new SettingPageFragment();
        }
        return fragment;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.acquire_course:
                // Without a template the tap is ignored; otherwise it is tracked as Treasure Click
                // and the template URL is opened.
                if (WechatSubscribeManager.getInstance().template == null) {
                    return;
                }
                AnalyticsTracker.getInstance().trackEvent("Treasure Click");
                DeepLinkRouter.open(getActivity(), WechatSubscribeManager.getInstance().template.url);
                break;
        }
    }

    /**
     * Cancels any earlier pulse before starting a new one, so at most one AnimatorSet from this
     * method runs; a null view leaves none running.
     */
    private void doBgAnim(View view) {
        if (mAnimationSet != null) {
            mAnimationSet.cancel();
        }
        if (view != null) {
            mAnimationSet = AnimationHelper.createPulseAnimator(view);
        }
    }

    public void cancelAnim() {
        if (mAnimationSet != null) {
            mAnimationSet.cancel();
        }
    }

    /**
     * Implemented by SwitchBabyListener and given to BabySwitchDialog for its switch and edit
     * actions.
     */
    public interface SwitchBabyClickedListener {
        void onClickModifyBaby(String id, String nick, String bd, String ava, String gender);

        void onClickSwitchBaby(int index);
    }
}
