/*
 * Collects a phone number, or for password recovery a phone number or an email, and asks the
 * server for a verification code before opening VerificationCodeActivity. Callers build the launch
 * Intent with one of the static factories, which store a mode and sometimes a hint. onCreate reads
 * the mode to set the title, which buttons are visible, the input validator and the analytics
 * event. It finishes with RESULT_CANCELED when the mode is missing or unknown. The confirm
 * listener reads the validated value from mChecker and runs the request on an IO thread while a
 * progress dialog is shown. A RESULT_OK from the verification screen is passed back to this
 * screen's caller, while back and skip return RESULT_CANCELED.
 */
package com.alvetro.niuwa.module.register;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.base.BaseActivity;
import com.alvetro.niuwa.common.dialog.ProgressDialogFragment;
import com.alvetro.niuwa.common.helper.validator.ButtonFieldHelper;
import com.alvetro.niuwa.common.helper.validator.FieldChecker;
import com.alvetro.niuwa.common.helper.validation.PhoneOrEmailWatcher;
import com.alvetro.niuwa.common.helper.validation.PhoneWatcher;
import com.alvetro.niuwa.common.util.ViewUtils;
import com.alvetro.niuwa.common.util.StringUtils;
import com.alvetro.niuwa.logic.analytics.AnalyticsTracker;
import com.alvetro.niuwa.logic.network.JsonHelper;
import com.alvetro.niuwa.logic.network.ApiClient;
import com.alvetro.niuwa.logic.network.body.JsonRequestBodies;
import com.alvetro.niuwa.logic.network.http.entity.ForgetPwdEntity;
import com.alvetro.niuwa.logic.network.http.entity.ServerErrorEntity;
import com.alvetro.niuwa.module.webview.InternalWebActivity;
import com.alvetro.niuwa.services.SystemMsgService;

import java.util.HashMap;
import java.util.Map;

import okhttp3.RequestBody;

import rx.android.schedulers.AndroidSchedulers;
import rx.Subscriber;
import rx.schedulers.Schedulers;

public class PhoneInfoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * KEY_MODE holds one of the MODE_ constants. KEY_HINT holds a string that is already resolved,
     * because the factories call getString on the resource id before storing it.
     */
    public static final String KEY_MODE = "KEY_MODE";
    public static final String KEY_HINT = "KEY_HINT";
    public static final int REQUEST_CODE_MOBILE_REQUIRED = 9001;
    /**
     * Every mode value is nonzero because onCreate reads KEY_MODE with a default of 0 and treats 0
     * as "no mode given".
     */
    public static final int MODE_REGISTER = 2101;
    public static final int MODE_INFO_COMPLETION = 2102;
    public static final int MODE_PHONE_REBIND = 2103;
    public static final int MODE_PASSWORD_FORGOT = 2104;
    public static final int MODE_GUEST_PHONE_REQUIRED = 2105;
    public static final int MODE_GUACOIN_REBIND_PHONE = 2106;
    public static final int MODE_GUACOIN_PHONE_REGISTRATION = 2107;

    /**
     * All views are bound in onCreate. mBackBtn, mTopRightBtn and mTitle come from the custom
     * action bar view; the rest come from the activity layout.
     */
    EditText mPhoneInput;
    TextView mSubtitle;
    View mConfirmBtn;
    View mTermBtn;
    View mTermGroup;
    ImageView mBackBtn;
    TextView mTopRightBtn;
    TextView mTitle;
    /**
     * Obtained at the end of onCreate, so it is still null only when onCreate returned early.
     */
    private ProgressDialogFragment mProgressDialogFragment;

    int mMode;
    String mHint;
    /**
     * Built per mode in onCreate with field id 107, or 108 for password recovery. The confirm
     * listener must read back the same id that was used here.
     */
    FieldChecker mChecker;
    /**
     * The number the code was requested for. verifyCodeSub reads it when it starts the
     * verification screen, so it is set before any request is sent.
     */
    String mPhone;

    /**
     * Shared by the back icon and the top-right skip button. It hides the keyboard and leaves with
     * RESULT_CANCELED.
     */
    private View.OnClickListener mOnBackClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ViewUtils.hideSoftInput(mPhoneInput);
            setResult(RESULT_CANCELED);
            finish();
            overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
        }
    };

    private View.OnClickListener mOnTermClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(PhoneInfoActivity.this, InternalWebActivity.class);
            intent.putExtra("key_url", "https://app.example/terms.html");
            startActivity(intent);
        }
    };

    /**
     * Sends the request that matches the current mode. Only email recovery completes inside this
     * listener; every other path ends in verifyCodeSub.
     */
    private View.OnClickListener mOnConfirmClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // mMode == MODE_PASSWORD_FORGOT时, 需要判断是手机号还是邮箱
            // 邮箱直接请求发送邮件


            // 邮箱找回密码, 也就是需要把整个流程都在这里走完
            if (mMode == MODE_PASSWORD_FORGOT) {
                // In this mode the checker was built with id 108 and PhoneOrEmailWatcher, so the
                // value may be either an email or a phone number.
                String temp = (String) mChecker.getFieldValue(108);
                Map<String, Object> trackProperties = new HashMap<>();
                // For a valid email the reset request is sent from here and the method returns, so
                // no verification code screen follows.
                if (StringUtils.isValidEmail(temp)) {    // 直接发起网络请求

                    trackProperties.put("Type", "Email");
                    AnalyticsTracker.getInstance().trackEvent("Forgot Password", trackProperties);

                    mProgressDialogFragment.showDialog(getSupportFragmentManager());
                    ForgetPwdEntity forgetPwdEntity = new ForgetPwdEntity(temp);
                    String json = JsonHelper.toJson(forgetPwdEntity);
                    RequestBody body = JsonRequestBodies.toJsonBody(json);
                    getSubscriptions().add(ApiClient.getInstance().apiService().patchPassword(body)
                            .subscribeOn(Schedulers.io())
                            .unsubscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Subscriber<Void>() {
                                @Override
                                public void onCompleted() {
                                }

                                @Override
                                public void onError(Throwable e) {
                                    if (mProgressDialogFragment != null) {
                                        mProgressDialogFragment.dismissAllowingStateLoss();
                                    }
                                    // parseServerError may return null. In that case no message is
                                    // shown, but the dialog has already been dismissed.
                                    ServerErrorEntity rsp = ApiClient.getInstance().parseServerError(e);
                                    if (rsp != null) {
                                        SystemMsgService.show(rsp.msg);
                                    }
                                }

                                @Override
                                public void onNext(Void aVoid) {
                                    if (mProgressDialogFragment != null) {
                                        mProgressDialogFragment.dismissAllowingStateLoss();
                                    }
                                    // No result is set, so the caller gets the Activity default of
                                    // RESULT_CANCELED even after the email was sent.
                                    SystemMsgService.show("重置密码邮件已发送到您的邮箱");
                                    finish();
                                    overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
                                }
                            }));
                    return;
                } else {
                    // 作为手机号来处理
                    trackProperties.put("Type", "Mobile");
                    AnalyticsTracker.getInstance().trackEvent("Forgot Password", trackProperties);

                    // Any value that is not a valid email is treated as a phone number and goes
                    // through the SMS path below.
                    mPhone = temp;
                }
            } else {
                // Every other mode built its checker with id 107 and PhoneWatcher.
                mPhone = (String) mChecker.getFieldValue(107);
            }

            // Password recovery uses requestPasswordSms and every other mode uses requestSms; both
            // share the same verifyCodeSub handling.
            if (mMode == MODE_PASSWORD_FORGOT) {
                askForVerifyCodeForForgetPwd(mPhone);
            } else {
                askForVerifyCode(mPhone);
            }
            // Shown after subscribing. Callbacks are delivered through the main-thread scheduler,
            // so they cannot run until this click handler returns, which means the dialog is up
            // before any callback tries to dismiss it.
            if (mProgressDialogFragment != null) {
                mProgressDialogFragment.showDialog(getSupportFragmentManager());
            }
        }
    };

    /**
     * Resolves the hint resource to text at once, and onCreate shows that text as the subtitle.
     * This mode shows a close icon and hides skip.
     */
    public static Intent makeIntentForPhoneNumberRequired(Context context, @StringRes int hint) {
        Intent intent = new Intent(context
                , PhoneInfoActivity.class);

        intent.putExtra(KEY_MODE, MODE_GUEST_PHONE_REQUIRED);
        intent.putExtra(KEY_HINT, context.getString(hint));
        return intent;
    }

    /**
     * Without a hint, onCreate leaves the subtitle with whatever text the layout gives it.
     */
    public static Intent makeIntentForPhoneNumberRequired(Context context) {
        Intent intent = new Intent(context
                , PhoneInfoActivity.class);

        intent.putExtra(KEY_MODE, MODE_GUEST_PHONE_REQUIRED);
        return intent;
    }

    public static Intent makeIntentForRegistration(Context context) {
        Intent intent = new Intent(context
                , PhoneInfoActivity.class);

        intent.putExtra(KEY_MODE, MODE_REGISTER);
        return intent;
    }

    public static Intent makeIntentForPhoneInfoCompletion(Context context) {
        Intent intent = new Intent(context
                , PhoneInfoActivity.class);

        intent.putExtra(KEY_MODE, MODE_INFO_COMPLETION);
        return intent;
    }


    /**
     * Despite the "InfoCompletion" in its name, this factory sets MODE_GUACOIN_REBIND_PHONE.
     */
    public static Intent makeIntentForGuaCoinInfoCompletion(Context context, @StringRes int hint) {
        Intent intent = new Intent(context
                , PhoneInfoActivity.class);

        intent.putExtra(KEY_MODE, MODE_GUACOIN_REBIND_PHONE);
        intent.putExtra(KEY_HINT, context.getString(hint));
        return intent;
    }

    public static Intent makeIntentForGuaCoinPhoneRegistration(Context context, @StringRes int hint) {
        Intent intent = new Intent(context
                , PhoneInfoActivity.class);

        intent.putExtra(KEY_MODE, MODE_GUACOIN_PHONE_REGISTRATION);
        intent.putExtra(KEY_HINT, context.getString(hint));
        return intent;
    }


    public static Intent makeIntentForPhoneRebind(Context context) {
        Intent intent = new Intent(context
                , PhoneInfoActivity.class);

        intent.putExtra(KEY_MODE, MODE_PHONE_REBIND);
        return intent;
    }

    public static Intent makeIntentForPasswordForgot(Context context) {
        Intent intent = new Intent(context
                , PhoneInfoActivity.class);

        intent.putExtra(KEY_MODE, MODE_PASSWORD_FORGOT);
        return intent;
    }

    /**
     * A new Subscriber is built for every request, because an RxJava 1 Subscriber is unsubscribed
     * when its stream ends and cannot be subscribed again.
     */
    private Subscriber verifyCodeSub() {
        return new Subscriber<Void>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                ServerErrorEntity rsp = ApiClient.getInstance().parseServerError(e);
                if (rsp != null) {
                    SystemMsgService.show(rsp.msg);
                }
                // Dismissed only while the fragment is attached, so a dialog that is no longer
                // added is not dismissed twice.
                if (mProgressDialogFragment.isAdded()) {
                    mProgressDialogFragment.dismissAllowingStateLoss();
                }
            }

            @Override
            public void onNext(Void aVoid) {
                if (mProgressDialogFragment.isAdded()) {
                    mProgressDialogFragment.dismissAllowingStateLoss();
                }
                // Passes the mode and mPhone to the next screen. onActivityResult forwards any
                // RESULT_OK it gets, whatever the request code, so request code 1001 is not
                // checked there.
                Intent intent = VerificationCodeActivity.makeIntent(PhoneInfoActivity.this, mMode, mPhone);
                startActivityForResult(intent, 1001);
            }
        };
    }

    /**
     * Password-recovery variant. The caller must set mPhone first, because verifyCodeSub reads the
     * field rather than this argument.
     */
    private void askForVerifyCodeForForgetPwd(String mobileNumber) {
        getSubscriptions().add(ApiClient.getInstance().apiService().requestPasswordSms(mobileNumber)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(verifyCodeSub())
        );
    }

    /**
     * Same pipeline as the recovery variant but calls requestSms. The request runs on IO and the
     * result is observed on the main thread.
     */
    private void askForVerifyCode(String phone) {
        getSubscriptions().add(ApiClient.getInstance().apiService().requestSms(phone)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(verifyCodeSub())
        );
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();

        // getIntExtra returns the default of 0 when the extra is absent, so an Intent built
        // without a factory closes at once before any layout is set.
        if (intent == null || intent.getIntExtra(KEY_MODE, 0) == 0) {
            setResult(RESULT_CANCELED);
            finish();
            overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
            return;
        }
        mMode = intent.getIntExtra(KEY_MODE, 0);
        mHint = intent.getStringExtra(KEY_HINT);


        setContentView(R.layout.activity_phone_info);
        // The title, back and skip controls live in this custom action bar view, not in the
        // activity layout.
        View customView = LayoutInflater.from(this).inflate(R.layout.common_title_layout, null);
        getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setDisplayShowTitleEnabled(false);
        getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getActionBar().setCustomView(customView);
        mPhoneInput = findViewById(R.id.phone_input);
        mSubtitle = findViewById(R.id.subtitle);
        mConfirmBtn = findViewById(R.id.confirm_btn);
        mTermBtn = findViewById(R.id.term_btn);
        mTermGroup = findViewById(R.id.term_group);
        mBackBtn = customView.findViewById(R.id.action_back);
        mTopRightBtn = customView.findViewById(R.id.action_perform);
        mTitle = customView.findViewById(R.id.title_tv);

        // An empty or missing hint keeps the layout's subtitle text.
        if (!TextUtils.isEmpty(mHint)) {
            mSubtitle.setText(mHint);
        }

        // Each case sets the title, the visible controls, the validator id and the analytics
        // event. Register and info completion hide the back icon but keep skip visible, which
        // matches their CanSkip of true.
        switch (mMode) {
            case MODE_REGISTER: {
                mTitle.setText(R.string.phone_bind);
                mBackBtn.setVisibility(View.GONE);
                mTermGroup.setVisibility(View.GONE);
                mChecker = new ButtonFieldHelper(mConfirmBtn, 107);
                new PhoneWatcher(mChecker).attachTo(mPhoneInput);
                Map<String, Object> trackProperties = new HashMap<String, Object>() {
                    private static final long serialVersionUID = -3115112995733833179L;

                    {
                        put("CanSkip", true);
                        put("Type", "Sign Up");
                    }
                };
                AnalyticsTracker.getInstance().trackEvent("Mobile Sign Up View", trackProperties);
                break;
            }
            case MODE_INFO_COMPLETION: {
                mTitle.setText(R.string.phone_info_completion);
                mTermGroup.setVisibility(View.GONE);
                mBackBtn.setVisibility(View.GONE);
                mChecker = new ButtonFieldHelper(mConfirmBtn, 107);
                new PhoneWatcher(mChecker).attachTo(mPhoneInput);
                Map<String, Object> trackProperties = new HashMap<String, Object>() {
                    private static final long serialVersionUID = 2204613779053471833L;

                    {
                        put("CanSkip", true);
                        put("Type", "Add");
                    }
                };
                AnalyticsTracker.getInstance().trackEvent("Mobile Sign Up View", trackProperties);
                break;
            }
            // Hides the subtitle, so any hint passed in is not visible in this mode.
            case MODE_PHONE_REBIND: {    // 这种模式和注册模式非常接近
                mTitle.setText(R.string.phone_number_change);
                mSubtitle.setVisibility(View.GONE);
                mTermGroup.setVisibility(View.GONE);
                mTopRightBtn.setVisibility(View.GONE);
                mChecker = new ButtonFieldHelper(mConfirmBtn, 107);
                new PhoneWatcher(mChecker).attachTo(mPhoneInput);
                break;
            }
            case MODE_PASSWORD_FORGOT: {    // 忘记密码的密码重置, 输入的内容有可能是邮箱, 也有可能是手机号
                mTitle.setText(R.string.forget_password);
                mSubtitle.setVisibility(View.GONE);
                mPhoneInput.setHint(getString(R.string.phone_info_password_forgot_hint));
                mTermGroup.setVisibility(View.GONE);
                mTopRightBtn.setVisibility(View.GONE);
                // setFilters replaces any filters from the layout. A length limit of
                // Integer.MAX_VALUE puts no practical cap on length so an email fits, and
                // TYPE_CLASS_TEXT allows letters and the @ sign.
                mPhoneInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(Integer.MAX_VALUE)});
                mPhoneInput.setInputType(InputType.TYPE_CLASS_TEXT);
                mChecker = new ButtonFieldHelper(mConfirmBtn, 108);
                new PhoneOrEmailWatcher(mChecker).attachTo(mPhoneInput);
                break;
            }
            case MODE_GUEST_PHONE_REQUIRED: {
                mTitle.setText(R.string.phone_bind);
                // Guest and GuaCoin modes show a close icon and hide skip, so their analytics send
                // CanSkip as false.
                mBackBtn.setBackgroundResource(R.drawable.icon_close_color);
                mTopRightBtn.setVisibility(View.GONE);
                mTermGroup.setVisibility(View.GONE);
                mChecker = new ButtonFieldHelper(mConfirmBtn, 107);
                new PhoneWatcher(mChecker).attachTo(mPhoneInput);
                Map<String, Object> trackProperties = new HashMap<String, Object>() {
                    private static final long serialVersionUID = 2163521673970611910L;

                    {
                        put("CanSkip", false);
                        put("Type", "Sign Up");
                    }
                };
                AnalyticsTracker.getInstance().trackEvent("Mobile Sign Up View", trackProperties);
                break;
            }
            case MODE_GUACOIN_REBIND_PHONE: {
                mTitle.setText(R.string.phone_info_completion);
                mBackBtn.setBackgroundResource(R.drawable.icon_close_color);
                mTopRightBtn.setVisibility(View.GONE);
                mTermGroup.setVisibility(View.GONE);
                mChecker = new ButtonFieldHelper(mConfirmBtn, 107);
                new PhoneWatcher(mChecker).attachTo(mPhoneInput);
                Map<String, Object> trackProperties = new HashMap<String, Object>() {
                    private static final long serialVersionUID = -546465603417241800L;

                    {
                        put("CanSkip", false);
                        put("Type", "Sign Up");
                    }
                };
                AnalyticsTracker.getInstance().trackEvent("Mobile Sign Up View", trackProperties);
                break;
            }
            case MODE_GUACOIN_PHONE_REGISTRATION: {
                mTitle.setText(R.string.phone_bind);
                mBackBtn.setBackgroundResource(R.drawable.icon_close_color);
                mTopRightBtn.setVisibility(View.GONE);
                mTermGroup.setVisibility(View.GONE);
                mChecker = new ButtonFieldHelper(mConfirmBtn, 107);
                new PhoneWatcher(mChecker).attachTo(mPhoneInput);
                Map<String, Object> trackProperties = new HashMap<String, Object>() {
                    private static final long serialVersionUID = 6266056056737363231L;

                    {
                        put("CanSkip", false);
                        put("Type", "Sign Up");
                    }
                };
                AnalyticsTracker.getInstance().trackEvent("Mobile Sign Up View", trackProperties);
                break;
            }
            // A nonzero mode that matches no constant is cancelled the same way as a missing one.
            // Returning here skips the listener setup below, which would otherwise use views set
            // up for no mode.
            default: {
                setResult(RESULT_CANCELED);
                finish();
                overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
                return;
            }
        }

        // Skip reuses the back listener, so skipping also returns RESULT_CANCELED. Its text and
        // colour are set for every mode, but it stays visible only in register and info
        // completion.
        mBackBtn.setOnClickListener(mOnBackClickListener);
        mTopRightBtn.setOnClickListener(mOnBackClickListener);
        mTopRightBtn.setText(R.string.skip);
        mTopRightBtn.setTextColor(getResources().getColor(R.color.color_default_green));
        mTopRightBtn.setEnabled(true);
        mTermBtn.setOnClickListener(mOnTermClickListener);
        mConfirmBtn.setOnClickListener(mOnConfirmClickListener);
        // Fetched here, so the listeners above see a non-null dialog only once onCreate has run to
        // this point.
        mProgressDialogFragment = ProgressDialogFragment.getInstance(
                getSupportFragmentManager()
        );
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Opens the keyboard after a 500 ms delay on each resume, including a return from the
        // verification screen.
        ViewUtils.showSoftInputDelayed(mPhoneInput, 500);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is forwarded. Any other result keeps this screen open so the user can try
        // again.
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
            overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
        }
    }

    /**
     * Required by the implemented interface. The clicks on this screen are handled by the field
     * listeners, so this method does nothing.
     */
    @Override
    public void onClick(View v) {

    }

    @Override
    public void onBackPressed() {
        // Register and info completion have no case here, and super.onBackPressed is not called,
        // so the back key does nothing in those modes; those screens are left through skip or
        // through a successful verification.
        switch (mMode) {
            case MODE_PHONE_REBIND: {
                setResult(RESULT_CANCELED);
                finish();
                overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
                break;
            }
            case MODE_PASSWORD_FORGOT: {
                setResult(RESULT_CANCELED);
                finish();
                overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
                break;
            }
            case MODE_GUEST_PHONE_REQUIRED: {
                setResult(RESULT_CANCELED);
                finish();
                overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
                break;
            }
            case MODE_GUACOIN_REBIND_PHONE:
            case MODE_GUACOIN_PHONE_REGISTRATION: {
                setResult(RESULT_CANCELED);
                finish();
                overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
                break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
