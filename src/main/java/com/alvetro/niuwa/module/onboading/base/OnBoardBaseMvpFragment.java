/*
 * Base for onboarding fragments. It holds one CompositeSubscription for subclasses and the host's
 * onboarding callback, which is picked up on attach. The subscription is passed through
 * RxUtils.ensureSubscriber on resume and on each getSubscriptions call, and unsubscribed on
 * destroy.
 */
package com.alvetro.niuwa.module.onboading.base;

import android.content.Context;

import com.alvetro.niuwa.common.base.BaseMvpFragment;
import com.alvetro.niuwa.common.base.BasePresenter;
import com.alvetro.niuwa.common.base.BaseView;
import com.alvetro.niuwa.common.util.RxUtils;
import com.alvetro.niuwa.module.onboading.callback.IOnBoardingCallBack;

import rx.Subscription;

public abstract class OnBoardBaseMvpFragment<T extends BasePresenter<U>, U extends BaseView> extends BaseMvpFragment<T, U> {

    protected rx.subscriptions.CompositeSubscription mSubscriptions = new rx.subscriptions.CompositeSubscription();
    private IOnBoardingCallBack mCallBack;

    public rx.subscriptions.CompositeSubscription getSubscriptions() {
        // Callers must use the returned value rather than the field, since ensureSubscriber may
        // hand back a different instance.
        mSubscriptions = RxUtils.ensureSubscriber(mSubscriptions);
        return mSubscriptions;
    }

    public IOnBoardingCallBack getCallBack() {
        return mCallBack;
    }

    @Override
    public void onResume() {
        super.onResume();
        mSubscriptions = RxUtils.ensureSubscriber(mSubscriptions);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After this, a later resume or getSubscriptions call passes the unsubscribed instance
        // back through ensureSubscriber.
        RxUtils.unsubscribeSafely((Subscription) mSubscriptions);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // If the host doesn't implement the callback, mCallBack stays null, so subclasses check
        // getCallBack() before using it.
        if (context instanceof IOnBoardingCallBack) {
            mCallBack = (IOnBoardingCallBack) context;
        }
    }
}
