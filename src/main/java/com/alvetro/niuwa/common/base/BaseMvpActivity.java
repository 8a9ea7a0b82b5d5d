package com.alvetro.niuwa.common.base;

import android.os.Bundle;

/**
 * A screen with a presenter: the presenter is created and handed the view in onCreate, and takes
 * it back in onDestroy.
 */
public abstract class BaseMvpActivity<P extends BasePresenter<U>, U extends BaseView> extends BaseActivity {

    private P mPresenter;

    protected abstract P createPresenter();

    protected abstract U getUi();

    public P getPresenter() {
        return mPresenter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mPresenter = createPresenter();
        mPresenter.onUiReady(getUi());
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        mPresenter.onUiUnready(getUi());
        super.onDestroy();
    }
}
