/*
 * Lets the phone step's presenter move on to code entry, show an error message for the code
 * request, and reach the view's CompositeSubscription.
 */
package com.alvetro.niuwa.module.onboading.view;

import com.alvetro.niuwa.common.base.BaseView;

import rx.subscriptions.CompositeSubscription;

/**
 * Phone-number step, as its presenter sees it.
 */
public interface IMobileView extends BaseView {

    CompositeSubscription getSubscriptions();

    void gotoValidateCode();

    void onRequestValidateError(String errorMsg);
}
