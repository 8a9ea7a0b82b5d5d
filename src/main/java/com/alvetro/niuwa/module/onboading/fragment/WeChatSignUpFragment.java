/*
 * Presents the sign-up choices: WeChat sign-up launches LoginActivity with the WeChat login type,
 * phone sign-up swaps in MobilePhoneFragment, and skip leaves the flow. The outcome of the WeChat
 * path comes back only through the RxBus SourceEvent subscription made in onViewCreated. That
 * subscription dismisses the shared progress dialog for several event codes, shows it for one, and
 * finishes the activity on the success codes. The progress dialog is fetched in onCreateView, and
 * the handlers null-check it.
 */
package com.alvetro.niuwa.module.onboading.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.dialog.ProgressDialogFragment;
import com.alvetro.niuwa.common.util.AppInstallChecker;
import com.alvetro.niuwa.common.util.xutils.ClickManager;
import com.alvetro.niuwa.logic.analytics.AnalyticsTracker;
import com.alvetro.niuwa.logic.bus.RxBus;
import com.alvetro.niuwa.logic.bus.event.SourceEvent;
import com.alvetro.niuwa.module.onboading.OnBoardingActivity;
import com.alvetro.niuwa.module.onboading.base.OnBoardBaseMvpFragment;
import com.alvetro.niuwa.module.onboading.presenter.WechatSignUpPresenter;
import com.alvetro.niuwa.module.onboading.view.WechatSignUpView;
import com.alvetro.niuwa.module.settings.login.LoginActivity;
import com.alvetro.niuwa.module.settings.login.SignInActivity;
import com.alvetro.niuwa.services.SystemMsgService;

import rx.functions.Action1;

public class WeChatSignUpFragment extends OnBoardBaseMvpFragment<WechatSignUpPresenter, WechatSignUpView> implements View.OnClickListener, WechatSignUpView {
    public static final int MOBILE_PHONE_SIGN = 0;
    public static final String FRAGMENT_TAG = WeChatSignUpFragment.class.getCanonicalName();
    private static final String TAG = WeChatSignUpFragment.class.getSimpleName();
    private View mRoot;
    private RelativeLayout mWeChatContainer;
    /**
     * Sent as the DEFAULT_FLAG extra when login starts SignInActivity. It is set from outside
     * through setFlag.
     */
    private String mFlag;
    private ProgressDialogFragment mProgressDialogFragment;
    private TextView mSkip;
    private TextView mMobilePhoneRegister;

    @Override
    protected WechatSignUpPresenter createPresenter() {
        return new WechatSignUpPresenter();
    }

    @Override
    protected WechatSignUpView getUi() {
        return this;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Tracked in onCreate, so it fires once per fragment instance rather than on each view
        // recreation.
        AnalyticsTracker.getInstance().trackEvent("Wechat Sign Up View");
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        mRoot = LayoutInflater.from(getContext()).inflate(R.layout.fragment_wechat_signup, container, false);
        mSkip = (TextView) mRoot.findViewById(R.id.skip);
        mWeChatContainer = (RelativeLayout) mRoot.findViewById(R.id.wechat_register_container);
        ClickManager.throttleClick(mWeChatContainer, new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                goToWeChatRegister();
            }
        });
        mMobilePhoneRegister = (TextView) mRoot.findViewById(R.id.mobile_phone_register);
        ClickManager.throttleClick(mMobilePhoneRegister, new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                gotoMobilePhone();
            }
        });
        ClickManager.throttleClick(mSkip, new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                performSkipAction();
            }
        });
        // Looked up through the fragment manager and shared by the bus handlers and
        // showProgressDialog.
        mProgressDialogFragment = ProgressDialogFragment.getInstance(getFragmentManager());
        return mRoot;
    }

    /**
     * Reuses a MobilePhoneFragment already registered under its tag. The host must be an
     * OnBoardingActivity, since its mSubType is copied as the phone fragment's type. The
     * ONBOARDING flag is set on every visit.
     */
    private void gotoMobilePhone() {
        MobilePhoneFragment mMobilePhoneFragment = (MobilePhoneFragment) getFragmentManager().findFragmentByTag(MobilePhoneFragment.FRAGMENT_TAG);
        if (mMobilePhoneFragment == null) {
            mMobilePhoneFragment = new MobilePhoneFragment();
        }
        OnBoardingActivity onBoardingActivity = (OnBoardingActivity) getActivity();
        mMobilePhoneFragment.setType(onBoardingActivity.mSubType);
        mMobilePhoneFragment.setFlag("ONBOARDING");
        if (getCallBack() != null) {
            getCallBack().switchContent(mMobilePhoneFragment);
        }
    }

    private void goToWeChatRegister() {
        // When WeChat is not installed, a message is shown and LoginActivity is never started.
        if (!AppInstallChecker.getInstance().isWeChatInstalled()) {
            SystemMsgService.show("注册失败，请先安装微信客户端");
            return;
        }
        loginNow(LoginActivity.LOGIN_TYPE.TYPE_WECHAT);
    }

    /**
     * Uses startActivity, so no result returns here. This fragment learns the login outcome only
     * through the bus events handled in addEventObserver.
     */
    private void loginNow(int loginType) {
        Intent intent = new Intent(getContext(), LoginActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("login_type", loginType);
        bundle.putString("source", "guest_upgrade_weichat_with_login");
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        addEventObserver();
    }

    // Reacts to login bus events: hides the progress dialog and finishes on success
    private void addEventObserver() {
        // The subscription is held in the base class's getSubscriptions(). Errors from the stream
        // go to the empty error action and are ignored.
        getSubscriptions().add(RxBus.getInstance().toObservable(SourceEvent.class).subscribe(new Action1<SourceEvent>() {
            @Override
            public void call(final SourceEvent loginEvent) {
                switch (loginEvent.eventType) {
                    case 4097:
                        // Events whose source is "globe" are skipped entirely: the dialog stays up
                        // and the activity is not finished.
                        if ("globe".equals(loginEvent.getSource())) {
                            return;
                        }
                        if (mProgressDialogFragment != null && mProgressDialogFragment.isAdded()) {
                            mProgressDialogFragment.dismissAllowingStateLoss();
                        }
                        onLoginSucceed();
                        break;
                    // These codes only close the dialog. 4151 behaves like 4097 but without the
                    // source check, and 4160 shows the dialog instead.
                    case 4098:
                        if (mProgressDialogFragment != null && mProgressDialogFragment.isAdded()) {
                            mProgressDialogFragment.dismissAllowingStateLoss();
                        }
                        break;

                    case 4145:
                        if (mProgressDialogFragment != null && mProgressDialogFragment.isAdded()) {
                            mProgressDialogFragment.dismissAllowingStateLoss();
                        }
                        break;

                    case 4151:
                        if (mProgressDialogFragment != null && mProgressDialogFragment.isAdded()) {
                            mProgressDialogFragment.dismissAllowingStateLoss();
                        }

                        onLoginSucceed();
                        break;

                    case 4152:
                        if (mProgressDialogFragment != null && mProgressDialogFragment.isAdded()) {
                            mProgressDialogFragment.dismissAllowingStateLoss();
                        }
                        break;

                    case 4160:
                        showProgressDialog();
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
     * Ends the whole host activity. This relies on getActivity being non-null when the event
     * arrives.
     */
    private void onLoginSucceed() {
        getActivity().finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Passes false to exitDirectly, whereas VerificationCodeFragment passes true after a non-guest
     * verifies.
     */
    private void performSkipAction() {
        if (isAdded() && getCallBack() != null) {
            getCallBack().exitDirectly(false);
        }
    }

    /**
     * Starts SignInActivity with request code MOBILE_PHONE_SIGN and the stored flag.
     * onActivityResult below only delegates to super.
     */
    private void login() {
        Intent intent = SignInActivity.makeIntent(getActivity());
        intent.putExtra("DEFAULT_FLAG", mFlag);
        startActivityForResult(intent, MOBILE_PHONE_SIGN);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    public String getFlag() {
        return mFlag;
    }

    public void setFlag(final String mFlag) {
        this.mFlag = mFlag;
    }

    /**
     * Unlike signInByVerifyCode, this does not check isAdded before showing the dialog.
     */
    public void showProgressDialog() {
        if (mProgressDialogFragment != null) {
            mProgressDialogFragment.showDialog(getFragmentManager());
        }
    }

}
