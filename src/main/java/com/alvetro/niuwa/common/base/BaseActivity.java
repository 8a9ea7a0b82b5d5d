package com.alvetro.niuwa.common.base;

import android.support.v4.app.FragmentActivity;

import com.alvetro.niuwa.common.util.RxUtils;
import com.alvetro.niuwa.logic.screenshot.ScreenShotListener;
import com.alvetro.niuwa.logic.screenshot.ScreenShotPresenter;

import rx.subscriptions.CompositeSubscription;

/**
 * Base of the app's screens. The requests added to {@link #getSubscriptions()} end with the
 * screen. A screenshot taken while the screen is on top (MainActivity's receiver hands it on) is
 * offered as feedback by a ScreenShotPresenter.
 */
public abstract class BaseActivity extends FragmentActivity implements ScreenShotListener {

    private CompositeSubscription mSubscriptions = new CompositeSubscription();
    private ScreenShotPresenter mScreenShotPresenter;

    public CompositeSubscription getSubscriptions() {
        mSubscriptions = RxUtils.ensureSubscriber(mSubscriptions);
        return mSubscriptions;
    }

    @Override
    public void onScreenShot(String picPath) {
        if (mScreenShotPresenter == null) {
            mScreenShotPresenter = new ScreenShotPresenter(this);
        }
        mScreenShotPresenter.showScreenShot(picPath);
    }

    @Override
    protected void onDestroy() {
        RxUtils.unsubscribeSafely(mSubscriptions);
        if (mScreenShotPresenter != null) {
            mScreenShotPresenter.release();
        }
        super.onDestroy();
    }
}
