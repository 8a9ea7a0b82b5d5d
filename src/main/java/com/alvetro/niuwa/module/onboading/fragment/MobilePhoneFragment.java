/*
 * Shows the phone-number entry screen and adapts its title, subtitle and back/skip controls to
 * mType and mFlag. Both must be set through the setters before the view is built, because
 * onCreateView and onViewCreated read them. PhoneWatcher feeds the phone field into a
 * TintButtonFieldHelper that holds the verify-code button; pressing it reads field 107 and asks
 * MobilePhonePresenter for a code. The presenter answers through gotoValidateCode, which one
 * second later hands the phone and type to a VerificationCodeFragment through the host callback,
 * or through onRequestValidateError. A SourceEvent of type 4115 on the RxBus opens an exit dialog
 * whose cancel path starts SignInActivity, and onActivityResult handles that activity's result.
 */
package com.alvetro.niuwa.module.onboading.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.helper.validator.TintButtonFieldHelper;
import com.alvetro.niuwa.common.helper.validation.PhoneWatcher;
import com.alvetro.niuwa.common.util.xutils.ClickManager;
import com.alvetro.niuwa.common.util.xutils.EditTextHelper;
import com.alvetro.niuwa.common.util.xutils.ViewEnableUtil;
import com.alvetro.niuwa.common.widget.circleprogressbar.CircleProgressBar;
import com.alvetro.niuwa.logic.analytics.AnalyticsTracker;
import com.alvetro.niuwa.logic.bus.RxBus;
import com.alvetro.niuwa.logic.bus.event.SourceEvent;
import com.alvetro.niuwa.logic.login.UserInfoManager;
import com.alvetro.niuwa.module.course.main.fragment.MobilePhoneExitFragment;
import com.alvetro.niuwa.module.course.main.fragment.OnCourseExitFragment;
import com.alvetro.niuwa.module.onboading.OnBoardingActivity;
import com.alvetro.niuwa.module.onboading.OnBoardingIntentHelper;
import com.alvetro.niuwa.module.onboading.base.OnBoardBaseMvpFragment;
import com.alvetro.niuwa.module.onboading.presenter.MobilePhonePresenter;
import com.alvetro.niuwa.module.onboading.view.IMobileView;
import com.alvetro.niuwa.module.settings.login.SignInActivity;

import java.util.HashMap;

import rx.functions.Action1;

public class MobilePhoneFragment extends OnBoardBaseMvpFragment<MobilePhonePresenter, IMobileView> implements View
        .OnClickListener, IMobileView {
    public static final String FRAGMENT_TAG = MobilePhoneFragment.class.getCanonicalName();
    /**
     * Boolean extra key read from the sign-in result in onActivityResult; when it is true after a
     * cancelled sign-in, the baby onboarding screen is opened.
     */
    public static final String FLAG_IS_BABY_EMPTY = "is_baby_empty";
    /**
     * Request code for the SignInActivity launch in login; onActivityResult compares against it
     * only on the RESULT_CANCELED branch.
     */
    public static final int MOBILE_PHONE_SIGN = 0;
    private static final String TAG = MobilePhoneFragment.class.getSimpleName();

    private View mRoot;
    private TextView mTitle;
    private TextView mSubTitle;
    private EditText mPhoneInput;
    private CircleProgressBar mProgressBar;
    private RelativeLayout mNotifyDialog;
    private TextView mNotify;
    private TextView mGetVerifyCode;
    private int mType; // 类型,是注册还是补充或是绑定
    private int mHintResId;// 显示何种提示
    /**
     * Captured from the checker when the verify-code button is pressed and later given to
     * VerificationCodeFragment; while it is empty, neither request method calls the presenter and
     * gotoValidateCode does nothing.
     */
    private String mPhoneStr;
    private TextView mSkip;
    private TintButtonFieldHelper mChecker;
    private ImageView mBackIcon;
    /**
     * Entry-point flag; when non-null it takes priority over mType for the subtitle, and login
     * forwards it to SignInActivity as the DEFAULT_FLAG extra.
     */
    private String mFlag;

    public void setHintResId(int hintResId) {
        mHintResId = hintResId;
    }

    /**
     * Must be called before the view is created, because isShowSkip, initText and initSubText read
     * mType during creation.
     */
    public void setType(int type) {
        this.mType = type;
    }

    @Override
    protected MobilePhonePresenter createPresenter() {
        return new MobilePhonePresenter();
    }

    @Override
    protected IMobileView getUi() {
        return this;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        addEventObserver();
        reportAmplitude();
        initText();
        initSubText();
    }

    /**
     * Listens on the shared RxBus for SourceEvent; eventType 4115 is the only value that reacts,
     * and every other type falls through to the empty default.
     */
    private void addEventObserver() {
        getSubscriptions().add(RxBus.getInstance().toObservable(SourceEvent.class)
                .subscribe(new Action1<SourceEvent>() {
                    @Override
                    public void call(SourceEvent loginEvent) {
                        switch (loginEvent.eventType) {
                            case 4115:
                                MobilePhoneExitFragment dialog = (MobilePhoneExitFragment) MobilePhoneExitFragment
                                        .findOrCreateFragment(getChildFragmentManager());
                                // Choosing cancel in the exit dialog sends the user to sign in
                                // through login().
                                dialog.setCallback(new OnCourseExitFragment.OnExitCallback() {
                                    @Override
                                    public void confirmExit() {
                                    }

                                    @Override
                                    public void cancel() {
                                        login();
                                    }
                                });
                                dialog.show(getChildFragmentManager());
                                break;
                            default:
                                break;
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // 忽略错误
                    }
                }));
    }

    /**
     * Picks the subtitle. With no flag it goes by mType (20484, 20485, 20487, 20489, otherwise a
     * default text); with a flag it goes by exact string match, and a flag that matches nothing
     * leaves the layout's subtitle as it is.
     */
    private void initSubText() {
        if (mFlag == null) {
            if (mType == 20484) {
                mSubTitle.setText("珍贵的学习记录不会丢失哦");
            } else if (mType == 20485) {
                // For type 20485, text is set only when the host is OnBoardingActivity and this
                // fragment's mHintResId is neither 0 nor -1; the resource shown is the activity's
                // mHintResId, and any lookup exception falls back to the default text.
                if (getActivity() instanceof OnBoardingActivity) {
                    if (mHintResId != -1 && mHintResId != 0) {
                        try {
                            OnBoardingActivity aty = (OnBoardingActivity) getActivity();
                            mSubTitle.setText(this.getResources().getText(aty.mHintResId));
                        } catch (Exception e) {
                            mSubTitle.setText("补充手机号");
                        }

                    }
                }
            } else if (mType == 20487) {
                mSubTitle.setText(R.string.modify_mobile_hint);
            } else if (mType == 20489) {
                mSubTitle.setText("");
            } else {
                mSubTitle.setText("补充手机号");
            }
        } else {
            if (mFlag.equals("FORUM_POST_APPLOUD")) {
                mSubTitle.setText("注册手机后才可以进行点赞");
            } else if (mFlag.equals("SEND_REPLY_FORUM_POST")) {
                mSubTitle.setText(R.string.phone_info_subtitle_register_for_submit_post);
            } else if (mFlag.equals("JOIN_CREATE_CLASS")) {
                mSubTitle.setText("注册手机后才可以加入/创建班级");
            } else if (mFlag.equals("REGISTER_ADD_PERSONL_INFO")) {
                mSubTitle.setText(R.string.phone_info_subtitle_register_for_profile_edit);
            } else if (mFlag.equals("ONBOARDING")) {
                mSubTitle.setText(this.getResources().getString(R.string.signup_mobile_hint));
            } else if (mFlag.equals("GUA_COIN_ENTER")) {            //使用呱币
                // Guests see the register text and other users see the supplement text.
                UserInfoManager mUserInfoManager = UserInfoManager.getInstance();
                if (mUserInfoManager.isGuest()) {
                    mSubTitle.setText("注册手机后才能使用呱币哦！");
                } else {
                    mSubTitle.setText("补充手机号码后才能使用呱币哦！");
                }
            } else if (mFlag.equals("PURCHASE_GET_CHARGE")) {
                mSubTitle.setText(R.string.purchase_register_phone_sub_title);
            } else if (mFlag.equals("CDKEY EXCHANGE")) {
                mSubTitle.setText(R.string.redeem_register_phone_sub_title);
            } else if (mFlag.equals("PURCHASE_ONE_V_ONE_COURSE")) {
                mSubTitle.setText(R.string.purchase_one_v_one_course_phone_sub_title);
            } else if (mFlag.equals("CLOCKING_RECORD")) {
                mSubTitle.setText(R.string.clocking_record_mobile_hint);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The keyboard is raised on every resume and hidden again in onStop.
        EditTextHelper.showKeyboard(mPhoneInput);
    }

    @Override
    public void onStop() {
        super.onStop();
        EditTextHelper.hideKeyboard(mPhoneInput);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRoot = LayoutInflater.from(getContext()).inflate(R.layout.fragment_mobilephone, container, false);
        mTitle = (TextView) mRoot.findViewById(R.id.title);
        mSubTitle = (TextView) mRoot.findViewById(R.id.sub_title);
        mSkip = (TextView) mRoot.findViewById(R.id.skip);
        mPhoneInput = (EditText) mRoot.findViewById(R.id.phone_input);
        mProgressBar = (CircleProgressBar) mRoot.findViewById(R.id.loading_progress);
        mNotifyDialog = (RelativeLayout) mRoot.findViewById(R.id.notify_dialog);
        mBackIcon = (ImageView) mRoot.findViewById(com.alvetro.sgqbniuwa.R.id.back_icon);
        mNotify = (TextView) mRoot.findViewById(R.id.notify);
        // The back icon and the sending notice start hidden; isShowSkip may reveal the back icon,
        // and the request methods reveal the notice.
        mBackIcon.setVisibility(View.GONE);
        mNotifyDialog.setVisibility(View.GONE);
        mGetVerifyCode = (TextView) mRoot.findViewById(R.id.getVerifyCode);
        ClickManager.bindThrottledClick(mGetVerifyCode, new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                performNextAction();
            }
        });
        // Must run after mBackIcon and mSkip are bound, because it sets their image and
        // visibility.
        isShowSkip();
        ClickManager.bindClick(mSkip, new Action1<Void>() {

            @Override
            public void call(Void aVoid) {
                performSkipAction();
            }
        });
        ViewEnableUtil.setTextButtonEnabled(mGetVerifyCode, false);
        mBackIcon.setOnClickListener(this);
        // Field id 107 ties the checker to the phone field; performNextAction reads the value back
        // with the same id.
        mChecker = new TintButtonFieldHelper(mGetVerifyCode, 107);
        new PhoneWatcher(mChecker).attachTo(mPhoneInput);
        return mRoot;
    }

    /**
     * Sets the title from mType. Types 20484, 20486 and 20488 show a registration title to guests
     * and a supplement title to other users, and unlisted types keep the layout's title.
     */
    private void initText() {
        UserInfoManager mUserInfoManager = UserInfoManager.getInstance();
        if (mType == 20483) {
            mTitle.setText("注册账号");
        } else if (mType == 20489) {
            mTitle.setText("验证码登录");
        } else if (mType == 20484) {
            if (mUserInfoManager.isGuest()) {
                mTitle.setText("注册手机号码");
            } else {
                mTitle.setText("补充手机");
            }
        } else if (mType == 20486) {
            if (mUserInfoManager.isGuest()) {
                mTitle.setText("注册手机号码");
            } else {
                mTitle.setText("补充手机");
            }
        } else if (mType == 20487) {
            mTitle.setText("更换手机号码");
        } else if (mType == 20488) {
            if (mUserInfoManager.isGuest()) {
                mTitle.setText("注册手机号码");
            } else {
                mTitle.setText("补充手机");
            }
        }

    }

    /**
     * Sends one view event, and only when hosted by OnBoardingActivity. Inside the onboarding flow
     * CanSkip is false and onboarding is true; outside it both are reversed. Type is "sign up" for
     * guests and "add" otherwise. For example, a non-guest outside the flow sends CanSkip=true,
     * Type=add, onboarding=false.
     */
    private void reportAmplitude() {
        if (getActivity() instanceof OnBoardingActivity) {
            UserInfoManager mUserInfoManager = UserInfoManager.getInstance();
            OnBoardingActivity aty = (OnBoardingActivity) getActivity();
            if (isOnBoardingFlow(mUserInfoManager, aty)) {
                if (mUserInfoManager.isGuest()) {
                    report(false, "sign up", true);
                } else {
                    report(false, "add", true);
                }
            } else {
                if (mUserInfoManager.isGuest()) {
                    report(true, "sign up", false);
                } else {
                    report(true, "add", false);

                }
            }
        }
    }

    private void report(final boolean canSkip, final String action, final boolean isonBoarding) {
        // Filled in an instance initializer of an anonymous HashMap subclass; the serialVersionUID
        // belongs to that subclass.
        HashMap<String, Object> map = new HashMap<String, Object>() {
            private static final long serialVersionUID = 377838031157459003L;

            {
                put("CanSkip", canSkip);
                put("Type", action);
                put("onboarding", isonBoarding);
            }
        };

        AnalyticsTracker.getInstance().trackEvent("Mobile Sign Up View", map);
    }

    /**
     * Reads the phone from the checker with field id 107 and picks the request. A user who is not
     * logged in, or type 20489, gets the no-auth request; a logged-in user of any other type gets
     * the authenticated one. For example, logged in with type 20487 leads to reqeuestVerifyCode.
     */
    private void performNextAction() {
        mPhoneStr = (String) mChecker.getFieldValue(107);
        UserInfoManager mUserInfoManager = UserInfoManager.getInstance();
        if (!mUserInfoManager.isLoggedIn() || (mType == 20489)) {
            reqeuestVerifyCodeWithNoAuth();
        } else {
            reqeuestVerifyCode();
        }
    }

    public void reqeuestVerifyCode() {
        // Shows the "sending" notice before the presenter is called; the null checks let this
        // method run even when the views are not bound.
        if (mNotifyDialog != null) {
            mNotifyDialog.setVisibility(View.VISIBLE);
        }
        if (mNotify != null) {
            mNotify.setText("正在发送");
        }
        if (!TextUtils.isEmpty(mPhoneStr)) {
            getPresenter().askForVerifyCodeRequest(mPhoneStr);
        }
    }

    /**
     * Same steps as reqeuestVerifyCode, but calls the presenter's no-auth request.
     */
    public void reqeuestVerifyCodeWithNoAuth() {
        if (mNotifyDialog != null) {
            mNotifyDialog.setVisibility(View.VISIBLE);
        }
        if (mNotify != null) {
            mNotify.setText("正在发送");
        }
        if (!TextUtils.isEmpty(mPhoneStr)) {
            getPresenter().askForVerifyCodeRequestWithNoAuth(mPhoneStr);
        }
    }

    private void performSkipAction() {
        // Skips only while attached and with a host callback; exitDirectly gets false here,
        // whereas the password screen passes true after a successful sign-up.
        if (isAdded() && getCallBack() != null) {
            getCallBack().exitDirectly(false);
        }

    }

    @Override
    public void gotoValidateCode() {
        if (!TextUtils.isEmpty(mPhoneStr)) {
            mNotify.setText("发送成功");
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mNotifyDialog.setVisibility(View.GONE);
                    // The fragment may have been detached during the one-second delay, in which
                    // case getFragmentManager() returns null and no switch happens.
                    if (getFragmentManager() != null) {
                        VerificationCodeFragment fragment = (VerificationCodeFragment) getFragmentManager().findFragmentByTag
                                (VerificationCodeFragment.FRAGMENT_TAG);
                        if (fragment == null) {
                            fragment = new VerificationCodeFragment();
                        }
                        fragment.setPhoneStr(mPhoneStr);
                        fragment.setType(mType);
                        if (getCallBack() != null) {
                            getCallBack().switchContent(fragment);
                        }
                    }
                }
            }, 1000);
            ViewEnableUtil.setTextButtonEnabled(mGetVerifyCode, true);
        }
    }

    @Override
    public void onRequestValidateError(String errorMsg) {
        ViewEnableUtil.setTextButtonEnabled(mGetVerifyCode, true);
        mNotify.setText("发送失败");
        mNotifyDialog.setVisibility(View.GONE);
    }

    private void login() {
        // Started for a result with MOBILE_PHONE_SIGN so that onActivityResult can pick out this
        // request on the cancel path.
        Intent intent = SignInActivity.makeIntent(getActivity());
        intent.putExtra("DEFAULT_FLAG", mFlag);
        startActivityForResult(intent, MobilePhoneFragment.MOBILE_PHONE_SIGN);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            getActivity().finish();
        } else if (resultCode == Activity.RESULT_CANCELED) {
            if (requestCode == MobilePhoneFragment.MOBILE_PHONE_SIGN) {
                if (data != null) {
                    boolean isBabyEmpty = data.getBooleanExtra(MobilePhoneFragment.FLAG_IS_BABY_EMPTY, false);
                    if (isBabyEmpty) {
                        // go to input baby info
                        Intent intent = OnBoardingIntentHelper.newBabyOnBoardIntent(getContext());
                        startActivity(intent);
                        getActivity().finish();
                    }
                }
            }
        }
    }

    public void isShowSkip() {
        // Acts only under OnBoardingActivity or SignInActivity; otherwise the back icon stays GONE
        // from onCreateView and skip keeps its layout visibility.
        if (!(getActivity() instanceof OnBoardingActivity || getActivity() instanceof SignInActivity)) {
            return;
        }
        // Types 20483 and 20489 get the back-arrow image; all other types get the close image.
        if (mType == 20483 || mType == 20489) {
            mBackIcon.setImageResource(R.drawable.nav_icon_back);
        } else {
            mBackIcon.setImageResource(R.drawable.nav_round_icon_close1);
        }

        UserInfoManager mUserInfoManager = UserInfoManager.getInstance();
        switch (mType) {
            case 20483:
                mBackIcon.setVisibility(View.VISIBLE);
                mSkip.setVisibility(View.GONE);
                break;
            // For types 20484 and 20485, guests get the back icon and other users get the skip
            // link.
            case 20484:
                if (mUserInfoManager.isGuest()) {
                    mBackIcon.setVisibility(View.VISIBLE);
                    mSkip.setVisibility(View.GONE);
                } else {
                    mSkip.setVisibility(View.VISIBLE);
                    mBackIcon.setVisibility(View.GONE);
                }
                break;
            case 20485:
                if (mUserInfoManager.isGuest()) {
                    mBackIcon.setVisibility(View.VISIBLE);
                    mSkip.setVisibility(View.GONE);
                } else {
                    mBackIcon.setVisibility(View.GONE);
                    mSkip.setVisibility(View.VISIBLE);
                }
                break;
            case 20486:
                mBackIcon.setVisibility(View.VISIBLE);
                mSkip.setVisibility(View.GONE);
                break;
            case 20487:
                mBackIcon.setVisibility(View.VISIBLE);
                // Type 20487 also gets the back-arrow drawable as its background, on top of the
                // close image chosen above.
                mBackIcon.setBackgroundDrawable(getResources().getDrawable(R.drawable.nav_icon_back));
                mSkip.setVisibility(View.GONE);
                break;
            case 20488:
                mBackIcon.setVisibility(View.VISIBLE);
                mSkip.setVisibility(View.GONE);
                break;
            case 20489:
                mBackIcon.setVisibility(View.VISIBLE);
                mSkip.setVisibility(View.GONE);
                break;
            // Unlisted types hide the back icon and show skip.
            default:
                mBackIcon.setVisibility(View.GONE);
                mSkip.setVisibility(View.VISIBLE);
                break;
        }
    }

    private boolean isOnBoardingFlow(UserInfoManager mUserInfoManager, OnBoardingActivity aty) {
        // Whether the user is in onboarding is decided by the activity's mOnBoardingType alone, by
        // comparing it with 20481.
        return aty.mOnBoardingType == 20481;
    }

    public String getFlag() {
        return mFlag;
    }

    public void setFlag(String mFlag) {
        this.mFlag = mFlag;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.alvetro.sgqbniuwa.R.id.back_icon:
                if (mType == 20483 || mType == 20485 || mType == 20488) {
                    if (getActivity() != null) {
                        getActivity().onBackPressed();
                    }
                } else {
                    getFragmentManager().popBackStackImmediate();
                }
                break;
            default:
                break;
        }
    }

    /**
     * isRegistionType and isLoginType let callers test for the 20483 and 20489 modes without
     * reading mType.
     */
    public boolean isRegistionType() {
        return 20483 == mType;
    }

    public boolean isLoginType() {
        return 20489 == mType;
    }
}
