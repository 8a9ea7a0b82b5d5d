/*
 * Through this interface the code-entry presenter fills the code field, reports a correct or wrong
 * code, and reports either of two voice SMS successes. It also reaches the host Activity and a
 * CompositeSubscription.
 */
package com.alvetro.niuwa.module.onboading.view;

import android.app.Activity;

import com.alvetro.niuwa.common.base.BaseView;

import rx.subscriptions.CompositeSubscription;

/**
 * Code-entry step, as its presenter sees it.
 */
public interface IVerifyCodeView extends BaseView {

    CompositeSubscription getSubscriptions();

    Activity getActivityRef();

    void updateCodeEditText(String text);

    void onVerificationCodeCorrect();

    void onVerificationCodeError();

    void requestVoiceSmsSuccess();

    void requestVoiceSmsWithNoAuthSuccess();
}
