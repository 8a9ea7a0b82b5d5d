/*
 * Checks the entered code and, when needed, first sends the user through the phone-number
 * onboarding step. It then posts the code to the redeem endpoint. onClick decides between the two
 * paths, onActivityResult resumes after the phone step, and redeem performs the network call while
 * the shared progress dialog is shown.
 */
package com.alvetro.niuwa.module.settings;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.base.BaseActivity;
import com.alvetro.niuwa.common.dialog.ProgressDialogFragment;
import com.alvetro.niuwa.logic.analytics.AnalyticsTracker;
import com.alvetro.niuwa.logic.login.UserInfoManager;
import com.alvetro.niuwa.logic.network.ApiClient;
import com.alvetro.niuwa.logic.network.JsonHelper;
import com.alvetro.niuwa.logic.network.body.JsonRequestBodies;
import com.alvetro.niuwa.logic.network.json.RedeemEntity;
import com.alvetro.niuwa.module.onboading.OnBoardingIntentHelper;
import com.alvetro.niuwa.services.SystemMsgService;
import com.google.gson.JsonObject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Redeems a course code. Without a signed-in account that has a mobile number, the phone step
 * (flag "CDKEY EXCHANGE") comes first; the code is sent once that step ends with RESULT_OK.
 */
public class CdKeyActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code that ties the phone-step result in onActivityResult back to this screen.
     */
    private static final int REQUEST_CODE_MOBILE_REQUIRED = 0x2101;

    private EditText mCodeEt;
    private ProgressDialogFragment mProgressDialogFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cd_key);

        // Custom action bar: the back button goes to onClick, and the right-hand action button is
        // hidden because this screen has no extra action.
        View titleView = LayoutInflater.from(this).inflate(R.layout.common_title_layout, null);
        getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setDisplayShowTitleEnabled(false);
        getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getActionBar().setCustomView(titleView);
        titleView.findViewById(R.id.action_back).setOnClickListener(this);
        titleView.findViewById(R.id.action_perform).setVisibility(View.GONE);
        ((TextView) titleView.findViewById(R.id.title_tv)).setText(R.string.redeem_title);

        mCodeEt = (EditText) findViewById(R.id.cdkey_et);
        findViewById(R.id.confirm_btn).setOnClickListener(this);
        // One progress dialog instance is created here and reused for every redeem attempt.
        mProgressDialogFragment = ProgressDialogFragment.getInstance(getSupportFragmentManager());
        AnalyticsTracker.getInstance().trackEvent("Redeem Code View");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_back:
                onBackPressed();
                break;
            case R.id.confirm_btn:
                // A code made only of spaces counts as empty, matching the trimmed value that
                // redeem sends.
                if (TextUtils.isEmpty(mCodeEt.getText().toString().trim())) {
                    SystemMsgService.showResource(R.string.redeem_code_empty);
                } else if (!UserInfoManager.getInstance().isLoggedIn() || !UserInfoManager.getInstance().hasMobile()) {
                    Intent intent = OnBoardingIntentHelper.makeIntentForPhoneRequiredStep(this,
                            R.string.redeem_register_phone_sub_title, "CDKEY EXCHANGE");
                    startActivityForResult(intent, REQUEST_CODE_MOBILE_REQUIRED);
                } else {
                    redeem();
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result (cancel or back) does nothing, so the user stays here with the code
        // still entered and can press confirm again.
        if (requestCode == REQUEST_CODE_MOBILE_REQUIRED && resultCode == Activity.RESULT_OK) {
            redeem();
        }
    }

    /**
     * Reads and trims the field again at call time, so the code sent is whatever the field holds
     * when the request starts, including after the phone step. The call runs on the IO scheduler,
     * its result is delivered on the main thread, and the subscription is added to the activity's
     * subscriptions.
     */
    private void redeem() {
        String code = mCodeEt.getText().toString().trim();
        mProgressDialogFragment.showDialog(getSupportFragmentManager());
        String json = JsonHelper.toJson(new RedeemEntity(code));
        getSubscriptions().add(ApiClient.getInstance().apiService()
                .redeemLesson(JsonRequestBodies.toJsonBody(json))
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<JsonObject>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure the dialog is only dismissed; no message is shown and the
                        // screen stays open for another try.
                        mProgressDialogFragment.dismissAllowingStateLoss();
                    }

                    @Override
                    public void onNext(JsonObject jsonObject) {
                        // Any delivered JsonObject counts as success; its content is not read.
                        // dismissAllowingStateLoss lets the dismissal go through even if the
                        // activity's state was already saved.
                        mProgressDialogFragment.dismissAllowingStateLoss();
                        SystemMsgService.showResource(R.string.redeem_succeed);
                        finish();
                    }
                }));
    }
}
