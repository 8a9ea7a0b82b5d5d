/*
 * Shows the sign-in form that takes a phone number or email plus a password, and links to the
 * verification-code login and password-reset screens. Two field checkers, each fed by a
 * phone-or-email watcher and a password watcher, control the confirm button. When confirm is
 * pressed, the trimmed inputs go to the SignInManager singleton, and the host activity's progress
 * dialog stays up until the listener reports the result. The verification-code link pushes a
 * MobilePhoneFragment onto the back stack, so the back icon pops it again.
 */
package com.alvetro.niuwa.module.settings.login.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.base.BaseMvpFragment;
import com.alvetro.niuwa.common.dialog.ProgressDialogFragment;
import com.alvetro.niuwa.common.helper.validator.AlphaButtonFieldHelper;
import com.alvetro.niuwa.common.helper.validator.ButtonFieldHelper;
import com.alvetro.niuwa.common.helper.validator.FieldChecker;
import com.alvetro.niuwa.common.helper.validation.PasswordWatcher;
import com.alvetro.niuwa.common.helper.validation.PhoneOrEmailWatcher;
import com.alvetro.niuwa.common.util.StringUtils;
import com.alvetro.niuwa.common.util.xutils.ClickManager;
import com.alvetro.niuwa.common.util.xutils.EditTextHelper;
import com.alvetro.niuwa.common.util.xutils.ViewEnableUtil;
import com.alvetro.niuwa.logic.analytics.AnalyticsTracker;
import com.alvetro.niuwa.logic.login.signin.SignInListener;
import com.alvetro.niuwa.logic.login.signin.SignInManager;
import com.alvetro.niuwa.module.onboading.fragment.MobilePhoneFragment;
import com.alvetro.niuwa.module.register.PhoneInfoActivity;
import com.alvetro.niuwa.module.settings.login.SignInActivity;
import com.alvetro.niuwa.module.settings.login.presenter.MobileLoginPresenter;
import com.alvetro.niuwa.module.settings.login.view.MobileLoginView;
import com.alvetro.niuwa.services.SystemMsgService;

/**
 * Serves as its own MVP view: getUi returns this fragment, and the presenter it creates is empty.
 */
public class MobileLoginFragment extends BaseMvpFragment<MobileLoginPresenter, MobileLoginView> implements View.OnClickListener, MobileLoginView{
    public static final String FRAGMENT_TAG = MobileLoginFragment.class.getCanonicalName();

    private View mRootView;
    private TextView mVerifyCodeLogin, mForgetPwd;
    private EditText mMobilePhoneNumEt, mPwdEt;
    private Button mConfirmBtn;
    // 登录模块fieldchecker
    private FieldChecker mLoginChecker;
    //click manager
    private ClickManager mClickManager = new ClickManager();

    @Override
    protected MobileLoginPresenter createPresenter() {
        return new MobileLoginPresenter();
    }

    @Override
    protected MobileLoginView getUi() {
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_mobile_login, container, false);

        mVerifyCodeLogin = (TextView) mRootView.findViewById(R.id.verifycode_login);
        mVerifyCodeLogin.setOnClickListener(this);

        mForgetPwd = (TextView) mRootView.findViewById(R.id.forget_pwd);
        mForgetPwd.setOnClickListener(this);

        mMobilePhoneNumEt = (EditText) mRootView.findViewById(R.id.mobile_email_login_et);
        mPwdEt = (EditText) mRootView.findViewById(R.id.pwd_login_et);

        mConfirmBtn = (Button) mRootView.findViewById(R.id.action_next);
        mConfirmBtn.setOnClickListener(this);
        // The button starts disabled and is re-enabled only through the field checkers once the
        // watchers report the inputs.
        ViewEnableUtil.setEnabled(mConfirmBtn, false);
        // fieldChecker
        mLoginChecker = new ButtonFieldHelper(mConfirmBtn, 108, 103);
        AlphaButtonFieldHelper mIconChecker = new AlphaButtonFieldHelper(mConfirmBtn, 108, 103);

        // 手机号密码的验证解耦
        new PhoneOrEmailWatcher(mLoginChecker).attachTo(mMobilePhoneNumEt);
        new PasswordWatcher(mLoginChecker).attachTo(mPwdEt);

        new PhoneOrEmailWatcher(mIconChecker).attachTo(mMobilePhoneNumEt);
        new PasswordWatcher(mIconChecker).attachTo(mPwdEt);

        mRootView.findViewById(com.alvetro.sgqbniuwa.R.id.back_icon).setOnClickListener(this);

        return mRootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Attached on each resume and detached in onStop.
        EditTextHelper.attach(mMobilePhoneNumEt);
    }

    @Override
    public void onStop() {
        super.onStop();

        EditTextHelper.detach(mMobilePhoneNumEt);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.alvetro.sgqbniuwa.R.id.back_icon:
                // Only touches the fragment manager while the fragment is attached to an activity.
                if (getActivity() != null) {
                    getFragmentManager().popBackStack();
                }
                break;
            case R.id.verifycode_login:
                goToVerifyCodeLogin();
                break;
            case R.id.forget_pwd:
                AnalyticsTracker.getInstance().trackEvent("Forgot Password");
                Intent intent = PhoneInfoActivity.makeIntentForPasswordForgot(getContext());
                startActivity(intent);
                break;
            case R.id.action_next:  // 登录
                signInByMobilePhoneOrEmail();
                break;
            default:
                break;
        }
    }

    public void signInByMobilePhoneOrEmail() {
        // A tap that isFastClick flags is ignored entirely, with no dialog and no request.
        if (!mClickManager.isFastClick()) {
            final String phoneStr = mMobilePhoneNumEt.getText().toString().trim();
            String pwdStr = mPwdEt.getText().toString().trim();

            // Whitespace-only input trims to empty and returns before the dialog is shown.
            if (TextUtils.isEmpty(phoneStr) || TextUtils.isEmpty(pwdStr)) {
                return;
            }

            // The dialog exists only when the host is a SignInActivity, and the isAdded check
            // keeps a second tap from adding it again.
            if (getProgressDialogFragment() != null && !getProgressDialogFragment().isAdded()) {
                getProgressDialogFragment().showDialog(getFragmentManager());
            }

            // Email is checked first, so a value that passes both checks signs in as "email", and
            // a value that fails both also keeps "email".
            String signInType = "email";
            if (StringUtils.isValidEmail(phoneStr)) {
                signInType = "email";
            } else if (StringUtils.isValidPhone(phoneStr)) {
                signInType = "mobile";
            }

            // Both callbacks dismiss with state loss allowed because they can arrive after the
            // activity has saved its state; success does nothing more here, while failure also
            // shows the returned message.
            SignInManager.getInstance().signIn(phoneStr, pwdStr, signInType, new SignInListener() {
                @Override
                public void onSignInSuccess() {
                    if (getProgressDialogFragment() != null) {
                        getProgressDialogFragment().dismissAllowingStateLoss();
                    }
                }

                @Override
                public void onSignInFailed(String msg) {
                    if (getProgressDialogFragment() != null) {
                        getProgressDialogFragment().dismissAllowingStateLoss();
                    }

                    SystemMsgService.show(msg);
                }
            });
        }
    }

    /**
     * Returns null whenever the host activity is not a SignInActivity, which is why every caller
     * null-checks the result.
     */
    public ProgressDialogFragment getProgressDialogFragment() {
        ProgressDialogFragment progressDialog = null;

        if (getActivity() instanceof SignInActivity) {
            SignInActivity activity = (SignInActivity) getActivity();
            progressDialog = activity.getProgressDialog();
        }

        return progressDialog;
    }


    public void goToVerifyCodeLogin() {
        MobilePhoneFragment fragment = (MobilePhoneFragment)MobilePhoneFragment.instantiate(getContext(), MobilePhoneFragment.FRAGMENT_TAG);

        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        // The four animations cover enter, exit, pop-enter and pop-exit, so the screen slides the
        // same way in both directions.
        fragmentTransaction.setCustomAnimations(R.anim.right_slide_in, R.anim.right_slide_out, R.anim.right_slide_in, R.anim.right_slide_out);

        fragment.setType(20489);  // 进入验证码登录流程
        // The instance was just created by instantiate, so it is not yet added and the add branch
        // runs; the back-stack entry lets the back icon in that flow pop it.
        if (!fragment.isAdded()) {
            fragmentTransaction.add(R.id.root, fragment, MobilePhoneFragment.FRAGMENT_TAG);
            fragmentTransaction.addToBackStack(FRAGMENT_TAG);
        } else {
            fragmentTransaction.show(fragment);
        }
        fragmentTransaction.commit();
    }
}
