package com.alvetro.niuwa.common.base;

import com.alvetro.niuwa.common.util.RxUtils;

import rx.subscriptions.CompositeSubscription;

/**
 * A screen's presenter. The screen hands it its view when it is created and takes it back when it
 * goes; {@link #getUi()} is null before and after that, and the requests added to
 * {@link #getSubscription()} are cleared then.
 */
public abstract class BasePresenter<U extends BaseView> {

    private U mUi;
    private CompositeSubscription mSubscription = new CompositeSubscription();

    public void onUiReady(U ui) {
        mUi = ui;
    }

    public void onUiUnready(U ui) {
        mSubscription.clear();
        mUi = null;
    }

    public U getUi() {
        return mUi;
    }

    public CompositeSubscription getSubscription() {
        mSubscription = RxUtils.ensureSubscriber(mSubscription);
        return mSubscription;
    }
}
