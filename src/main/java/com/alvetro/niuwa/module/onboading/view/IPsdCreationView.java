/*
 * The password step's presenter reports success or failure through these callbacks and reaches the
 * view's CompositeSubscription.
 */
package com.alvetro.niuwa.module.onboading.view;

import com.alvetro.niuwa.common.base.BaseView;

import rx.subscriptions.CompositeSubscription;

/**
 * Password step, as its presenter sees it.
 */
public interface IPsdCreationView extends BaseView {

    CompositeSubscription getSubscriptions();

    void onCreateSucceed();

    void onCreateFailed();
}
