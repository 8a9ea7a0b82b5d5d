package com.alvetro.niuwa.common.base;

import android.support.v4.app.FragmentActivity;

import com.alvetro.niuwa.common.util.RxUtils;

import rx.subscriptions.CompositeSubscription;

/**
 * Base of the app's screens. The requests added to {@link #getSubscriptions()} end with the
 * screen.
 */
public abstract class BaseActivity extends FragmentActivity {

    private CompositeSubscription mSubscriptions = new CompositeSubscription();

    public CompositeSubscription getSubscriptions() {
        mSubscriptions = RxUtils.ensureSubscriber(mSubscriptions);
        return mSubscriptions;
    }

    @Override
    protected void onDestroy() {
        RxUtils.unsubscribeSafely(mSubscriptions);
        super.onDestroy();
    }
}
