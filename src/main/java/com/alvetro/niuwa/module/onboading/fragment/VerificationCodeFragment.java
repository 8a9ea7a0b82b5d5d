/*
 * Collects an SMS verification code for a phone number and, once the full code is typed, either
 * validates it through the presenter or signs in directly through SignInManager with the phone and
 * code. A logged-in user whose type is not the login type validates; everyone else signs in. The
 * voice-SMS link follows the same rule, choosing the authenticated or no-auth presenter request.
 * After a correct validation, the presenter calls back into onVerificationCodeCorrect, and
 * gotoPsdCreation then either opens PsdCreationFragment or exits the flow through the host
 * callback. setPhoneStr and setType must be called before the view is created, because
 * onViewCreated already reads both.
 */
package com.alvetro.niuwa.module.onboading.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.dialog.ProgressDialogFragment;
import com.alvetro.niuwa.common.util.xutils.ClickManager;
import com.alvetro.niuwa.logic.analytics.AnalyticsTracker;
import com.alvetro.niuwa.logic.login.UserInfoManager;
import com.alvetro.niuwa.logic.login.signin.SignInListener;
import com.alvetro.niuwa.logic.login.signin.SignInManager;
import com.alvetro.niuwa.module.onboading.OnBoardingActivity;
import com.alvetro.niuwa.module.onboading.base.OnBoardBaseMvpFragment;
import com.alvetro.niuwa.module.onboading.presenter.VerificationCodePresenter;
import com.alvetro.niuwa.module.onboading.view.IVerifyCodeView;
import com.alvetro.niuwa.module.register.VerifyCodeResendDialogFragment;
import com.alvetro.niuwa.module.settings.fragment.SimpleNotifyDialgFragment;
import com.alvetro.niuwa.module.settings.login.SignInActivity;
import com.alvetro.niuwa.services.SystemMsgService;
import com.jkb.vcedittext.VerificationCodeEditText;

import java.util.HashMap;
import java.util.Map;

import rx.functions.Action1;

public class VerificationCodeFragment extends OnBoardBaseMvpFragment<VerificationCodePresenter, IVerifyCodeView> implements View.OnClickListener, IVerifyCodeView {
    public static final String FRAGMENT_TAG = VerificationCodeFragment.class.getCanonicalName();
    private static final String TAG = VerificationCodeFragment.class.getSimpleName();

    private View mRoot;
    private ClickManager mClickManager = new ClickManager();

    private String mPhoneStr;
    private String mCodeStr;
    private ImageView mIcon;
    private TextView mContent;
    private TextView mArtificalVerifyCode;
    private View mTopBack;
    /**
     * Compared against fixed numeric codes in isRegistionType, isLoginType, reportAmplitude,
     * initNextButtonText and gotoPsdCreation. The default 0 matches none of them, so every switch
     * takes its default branch.
     */
    private int mType = NO_PHONEFULLFILL_TYPE;
    public static final int NO_PHONEFULLFILL_TYPE = 0;
    private SimpleNotifyDialgFragment mNotifyDilaog;
    private VerifyCodeResendDialogFragment mVerifyCodeResendDialogFragment;

    /**
     * Must be set before onViewCreated, which passes the phone to VerifyCodeResendDialogFragment.
     * An empty value makes signInByVerifyCode return without doing anything.
     */
    public void setPhoneStr(String mPhoneStr) {
        this.mPhoneStr = mPhoneStr;
    }

    public void setType(int mType) {
        this.mType = mType;
    }

    @Override
    protected VerificationCodePresenter createPresenter() {
        return new VerificationCodePresenter();
    }

    public boolean isRegistionType() {
        return 20483 == mType;
    }

    public boolean isLoginType() {
        return 20489 == mType;
    }

    @Override
    protected IVerifyCodeView getUi() {
        return this;
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.fragment_varify_code, container, false);
        VerificationCodeEditText verrifyCodeEt = (VerificationCodeEditText) mRoot.findViewById(R.id.verifyCode_et);
        mContent = (TextView) mRoot.findViewById(R.id.title);
        mIcon = (ImageView) mRoot.findViewById(com.alvetro.sgqbniuwa.R.id.icon);
        mTopBack = mRoot.findViewById(R.id.top_back);
        // In the registration type the activity handles back as a whole; any other type pops only
        // the top back-stack entry immediately. The isAdded check keeps getActivity and
        // getFragmentManager from being used after detach.
        ClickManager.throttleClick(mTopBack, new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                if (isAdded()) {
                    if (isRegistionType()) {
                        getActivity().onBackPressed();
                    } else {
                        getFragmentManager().popBackStackImmediate();
                    }
                }
            }
        });
        mArtificalVerifyCode = (TextView) mRoot.findViewById(R.id.artifical_verify_code);
        ClickManager.throttleClick(mArtificalVerifyCode, new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                if (isAdded()) {
                    // Uses the same routing as onInputCompleted. For example, a logged-in user
                    // with mType 20489 is the login type, so this takes the no-auth voice request.
                    if (UserInfoManager.getInstance().isLoggedIn() && !isLoginType()) {
                        requestVoiceSms();
                    } else {
                        requestVoiceSmsWithNoAuth();
                    }
                }
            }
        });
        verrifyCodeEt.setOnVerificationCodeChangedListener(new com.jkb.vcedittext.VerificationAction.OnVerificationCodeChangedListener() {
            @Override
            public void onVerCodeChanged(CharSequence current, int start, int before, int count) {

            }

            // Called once the full code has been entered
            @Override
            public void onInputCompleted(CharSequence co) {
                // The code is stored in the field before dispatch because requestVerifyCode and
                // signInByVerifyCode read mCodeStr rather than taking it as an argument.
                mCodeStr = co.toString();
                if (UserInfoManager.getInstance().isLoggedIn() && !isLoginType()) {
                    requestVerifyCode();
                } else {
                    signInByVerifyCode();
                }
            }
        });
        return mRoot;
    }

    /**
     * Repeated fast triggers and an empty phone or code are dropped silently. The success callback
     * only dismisses the dialog, so any navigation after sign-in happens outside this method.
     */
    public void signInByVerifyCode() {
        if (mClickManager.isFastClick() || TextUtils.isEmpty(mPhoneStr) || TextUtils.isEmpty(mCodeStr)) {
            return;
        }
        // The dialog is shown only when the host supplies one and it is not already added, which
        // avoids adding the same dialog twice.
        if (getProgressDialogFragment() != null && !getProgressDialogFragment().isAdded()) {
            getProgressDialogFragment().showDialog(getFragmentManager());
        }
        String loginType = "mobilecode";
        // Sends the typed code as the credential under the "mobilecode" login type. The outcome
        // arrives asynchronously in the listener.
        SignInManager.getInstance().signIn(mPhoneStr, mCodeStr, loginType, new SignInListener() {
            @Override
            public void onSignInSuccess() {
                if (getProgressDialogFragment() != null) {
                    getProgressDialogFragment().dismissAllowingStateLoss();
                }
            }

            @Override
            public void onSignInFailed(String reason) {
                if (getProgressDialogFragment() != null) {
                    getProgressDialogFragment().dismissAllowingStateLoss();
                }
                // On failure, the dialog is closed first and then the reason string is shown as a
                // system message.
                SystemMsgService.show(reason);
            }
        });
        hideSoftInput();
    }

    /**
     * The dialog is owned by SignInActivity. Any other host, such as OnBoardingActivity, gets
     * null, so every caller checks for null.
     */
    public ProgressDialogFragment getProgressDialogFragment() {
        if (getActivity() instanceof SignInActivity) {
            SignInActivity signInActivity = (SignInActivity) getActivity();
            ProgressDialogFragment progressDialogFragment = signInActivity.getProgressDialog();
            return progressDialogFragment;
        }

        return null;
    }

    private void hideSoftInput() {
    }

    private void requestVoiceSms() {
        getPresenter().requestVoiceSms(mPhoneStr);
    }

    private void requestVoiceSmsWithNoAuth() {
        getPresenter().requestVoiceSmsWithNoAuth(mPhoneStr);
    }

    /**
     * Created lazily on first use and reused by both voice-SMS success callbacks.
     */
    private SimpleNotifyDialgFragment getNotifyDialog() {
        if (mNotifyDilaog == null) {
            mNotifyDilaog = new SimpleNotifyDialgFragment();
        }
        return mNotifyDilaog;
    }

    /**
     * For the three listed types, a guest reports a sign-up event and a non-guest reports an add
     * event. Every other type, including the default 0, reports sign-up.
     */
    private void reportAmplitude() {
        switch (mType) {
            case 20483:
            case 20485:
            case 20486:
                UserInfoManager ac = UserInfoManager.getInstance();
                if (ac.isGuest()) {
                    reportEventSignUp();
                } else {
                    reportSignAdd();
                }
                break;
            default:
                reportEventSignUp();
                break;
        }
    }

    private void reportSignAdd() {
        Map<String, Object> eventProperties = new HashMap<>();
        eventProperties.put("Type", "add");
        AnalyticsTracker.getInstance().trackEvent("Mobile Verify View", eventProperties);
    }

    private void reportEventSignUp() {
        Map<String, Object> eventProperties = new HashMap<>();
        eventProperties.put("onboarding", isOnBoarding());
        eventProperties.put("Type", "Sign Up");
        AnalyticsTracker.getInstance().trackEvent("Mobile Verify View", eventProperties);
    }

    /**
     * The cast throws when the host is not an OnBoardingActivity, and getActivity being null
     * throws too. Both are caught and reported as false. The result is a boxed Boolean for the
     * analytics map.
     */
    private Object isOnBoarding() {
        Boolean isOnBoardFlow;
        try {
            OnBoardingActivity onBoardingActivity = (OnBoardingActivity) getActivity();
            isOnBoardFlow = onBoardingActivity.isOnBoardingFlow();
        } catch (Exception e) {
            isOnBoardFlow = false;
        }
        return isOnBoardFlow;
    }

    /**
     * The result comes back asynchronously through onVerificationCodeCorrect.
     */
    public void requestVerifyCode() {
        getPresenter().requestVerifyCodeValidate(mPhoneStr, mCodeStr);
    }

    @Override
    public void updateCodeEditText(String text) {

    }

    @Override
    public Activity getActivityRef() {
        return getActivity();
    }

    @Override
    public void onVerificationCodeCorrect() {
        gotoPsdCreation();
    }

    @Override
    public void onVerificationCodeError() {

    }

    @Override
    public void requestVoiceSmsSuccess() {
        getNotifyDialog().show(getFragmentManager());
    }

    @Override
    public void requestVoiceSmsWithNoAuthSuccess() {
        getNotifyDialog().show(getFragmentManager());
    }

    /**
     * Analytics run first, then the resend dialog is found or created with the current mPhoneStr,
     * so the phone must already be set.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        reportAmplitude();
        initNextButtonText();
        mVerifyCodeResendDialogFragment = VerifyCodeResendDialogFragment.findOrCreateFragment(getFragmentManager(), mPhoneStr);
    }

    private void initNextButtonText() {
        switch (mType) {
            case 20483:
            case 20484:
            case 20485:
            case 20486:
                UserInfoManager ac = UserInfoManager.getInstance();
                break;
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
     * Analytics fire even if the fragment is no longer added. For the five listed types, a guest
     * continues to password creation and a non-guest leaves the flow with exitDirectly(true). All
     * other types always go to the password page.
     */
    private void gotoPsdCreation() {
        reportMobileAmplitude();
        if (isAdded()) {
            switch (mType) {
                case 20483:
                case 20484:
                case 20485:
                case 20486:
                case 20487:
                    UserInfoManager ac = UserInfoManager.getInstance();
                    if (ac.isGuest()) {
                        enterPsdPage();
                    } else {
                        if (getCallBack() != null) {
                            getCallBack().exitDirectly(true);
                        }
                    }
                    break;
                default:
                    enterPsdPage();
                    break;
            }
        }
    }

    private void reportMobileAmplitude() {
        UserInfoManager ac = UserInfoManager.getInstance();
        if (ac.hasMobile()) {
            AnalyticsTracker.getInstance().trackEvent("Mobile Replace");
        } else {
            AnalyticsTracker.getInstance().trackEvent("Mobile Add");
        }
    }

    /**
     * Reuses a PsdCreationFragment already registered under its tag, so no duplicate is created,
     * and hands it the verified code and phone. Without a host callback, nothing is shown.
     */
    private void enterPsdPage() {
        PsdCreationFragment psdCreationFragment = (PsdCreationFragment) getFragmentManager().findFragmentByTag(PsdCreationFragment.FRAGMENT_TAG);
        if (psdCreationFragment == null) {
            psdCreationFragment = new PsdCreationFragment();
        }
        psdCreationFragment.setCode(mCodeStr);
        psdCreationFragment.setPhoneNumber(mPhoneStr);
        if (getCallBack() != null) {
            getCallBack().switchContent(psdCreationFragment);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The presenter's receiver is unregistered only when a presenter exists and isAdded still
        // reports true at this point.
        if (getPresenter() != null && isAdded()) {
            getPresenter().unRegisterReceiver();
        }
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            default:
                break;
        }

    }
}
