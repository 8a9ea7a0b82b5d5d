package com.alvetro.niuwa.common.base;

import android.support.v4.app.DialogFragment;

import com.alvetro.niuwa.common.util.RxUtils;

import rx.subscriptions.CompositeSubscription;

/**
 * Base of a dialog shown over the current screen (its one user, LoginDialogFragment, is a support
 * DialogFragment). The requests added to {@link #getSubscriptions()} end when it is destroyed.
 */
public abstract class BaseSubscriptionActivity extends DialogFragment {

    private CompositeSubscription mSubscriptions = new CompositeSubscription();

    public CompositeSubscription getSubscriptions() {
        mSubscriptions = RxUtils.ensureSubscriber(mSubscriptions);
        return mSubscriptions;
    }

    @Override
    public void onDestroy() {
        RxUtils.unsubscribeSafely(mSubscriptions);
        super.onDestroy();
    }
}
