/*
 * A screen that takes an email address and asks the server to mail a password reset. A custom
 * action bar holds a back button and a submit button. An EmailWatcher on the email field reports
 * to a ButtonFieldHelper that wraps the submit button. On submit, the address is checked again and
 * a progress dialog is shown. A JSON body is then sent through patchPassword on an IO thread, with
 * results delivered on the main thread. Success shows a message and closes the screen, while
 * failure shows the server's error message.
 */
package com.alvetro.niuwa.module.settings.login;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.base.BaseActivity;
import com.alvetro.niuwa.common.dialog.ProgressDialogFragment;
import com.alvetro.niuwa.common.helper.validation.EmailWatcher;
import com.alvetro.niuwa.common.helper.validator.ButtonFieldHelper;
import com.alvetro.niuwa.common.helper.validator.FieldChecker;
import com.alvetro.niuwa.common.util.StringUtils;
import com.alvetro.niuwa.logic.network.ApiClient;
import com.alvetro.niuwa.logic.network.JsonHelper;
import com.alvetro.niuwa.logic.network.body.JsonRequestBodies;
import com.alvetro.niuwa.logic.network.http.entity.ForgetPwdEntity;
import com.alvetro.niuwa.logic.network.http.entity.ServerErrorEntity;
import com.alvetro.niuwa.services.SystemMsgService;
import com.umeng.analytics.MobclickAgent;

import okhttp3.RequestBody;

import rx.android.schedulers.AndroidSchedulers;
import rx.Subscriber;
import rx.schedulers.Schedulers;

public class ForgotPasswordActivity extends BaseActivity {

    private FieldChecker mChecker;

    private EditText mEmailEt;

    private ProgressDialogFragment mProgressDialogFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_forgot_password);

        // Inflated with no parent because it becomes the action bar's custom view, not part of the
        // content layout.
        View view = LayoutInflater.from(this).inflate(R.layout.common_title_layout, null);

        getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setDisplayShowTitleEnabled(false);
        // setDisplayOptions with a single flag replaces the whole options mask, so only the custom
        // view is shown whatever the two calls above set.
        getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getActionBar().setCustomView(view);

        view.findViewById(R.id.action_back).setOnClickListener(mOnClickListener);

        TextView topRightBtn = (TextView) view.findViewById(R.id.action_perform);
        topRightBtn.setText("找回密码");
        topRightBtn.setOnClickListener(mOnClickListener);

        TextView titleTv = (TextView) view.findViewById(R.id.title_tv);
        titleTv.setText("忘记密码");

        mEmailEt = (EditText) findViewById(R.id.emial_address);

        // The checker wraps the submit button, and the watcher attached to mEmailEt below reports
        // changes in the field to it.
        mChecker = new ButtonFieldHelper(topRightBtn, 101);
        EmailWatcher watcherHelper = new EmailWatcher(
                mChecker);
        watcherHelper.attachTo(mEmailEt);

        // Fetched once and reused for every submission and for both result paths.
        mProgressDialogFragment = ProgressDialogFragment.getInstance(getSupportFragmentManager());
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super.onBackPressed finishes the activity by default, and the slide animation then
        // replaces the default exit transition. The back button in the action bar reaches this
        // path too.
        overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
    }

    View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.action_perform:
                    String email = mEmailEt.getText().toString();
                    // Validation runs again at tap time, so an invalid address never reaches the
                    // request, whatever state the button is in.
                    if (!StringUtils.isValidEmail(email)) {
                        SystemMsgService.show("邮箱地址不合法");
                        return;
                    }
                    // Shows the progress dialog unless the fragment is already added and hidden.
                    if (mProgressDialogFragment != null && (!mProgressDialogFragment.isAdded() || !mProgressDialogFragment.isHidden())) {
                        mProgressDialogFragment.showDialog(getSupportFragmentManager());
                    }
                    // The address is wrapped in an entity, serialized to JSON and turned into a
                    // request body for the PATCH call.
                    ForgetPwdEntity forgetPwdEntity = new ForgetPwdEntity(email);
                    String json = JsonHelper.toJson(forgetPwdEntity);
                    RequestBody body = JsonRequestBodies.toJsonBody(json);
                    // The request runs on the IO scheduler, and callbacks come back on the main
                    // thread so they can dismiss the dialog and finish. The subscription is added
                    // to the base activity's getSubscriptions().
                    getSubscriptions().add(ApiClient.getInstance().apiService()
                            .patchPassword(body)
                            .subscribeOn(Schedulers.io())
                            .unsubscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Subscriber<Void>() {
                                // All success work happens in onNext, so this stays empty.
                                @Override
                                public void onCompleted() {
                                }

                                @Override
                                public void onError(Throwable throwable) {
                                    if (mProgressDialogFragment != null)
                                        mProgressDialogFragment.dismissAllowingStateLoss();
                                    // If the error cannot be parsed into a ServerErrorEntity, the
                                    // dialog is still dismissed but no message is shown.
                                    ServerErrorEntity rsp = ApiClient.getInstance().parseServerError(throwable);
                                    if (rsp != null) {
                                        SystemMsgService.show(rsp.msg);
                                    }
                                }

                                @Override
                                public void onNext(Void aVoid) {
                                    handleResetSuccess(aVoid);
                                }

                                public void handleResetSuccess(Void aVoid) {
                                    if (mProgressDialogFragment != null)
                                        mProgressDialogFragment.dismissAllowingStateLoss();
                                    SystemMsgService.show("重置密码邮件已发送到您的邮箱");
                                    // Closes the screen once the reset mail has been requested.
                                    finish();
                                }
                            })
                    );
                    break;
                case R.id.action_back:
                    onBackPressed();
                    break;
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
