/*
 * Callbacks that the nickname step's presenter calls: guest creation succeeded or failed, another
 * failure, and going home. It also exposes the view's CompositeSubscription.
 */
package com.alvetro.niuwa.module.onboading.view;

import com.alvetro.niuwa.common.base.BaseView;

import rx.subscriptions.CompositeSubscription;

/**
 * Baby nickname step, as its presenter sees it.
 */
public interface IBabyNickView extends BaseView {

    CompositeSubscription getSubscriptions();

    void generateGuestSucceed();

    void generateGuestFailed();

    void onFailed();

    void goHome();
}
