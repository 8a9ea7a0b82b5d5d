package com.alvetro.niuwa.common.base;

import android.support.v4.app.Fragment;

import com.alvetro.niuwa.common.util.RxUtils;

import rx.subscriptions.CompositeSubscription;

/**
 * Base of the app's fragments. The requests added to {@link #getSubscriptions()} end when the
 * fragment is destroyed.
 */
public abstract class BaseFragment extends Fragment {

    protected CompositeSubscription mSubscriptions = new CompositeSubscription();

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
