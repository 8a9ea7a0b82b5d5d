package com.alvetro.niuwa.common.base;

import android.os.Bundle;

/**
 * A fragment with a presenter: the presenter is created and handed the view in onCreate, and
 * takes it back in onDestroy.
 */
public abstract class BaseMvpFragment<P extends BasePresenter<U>, U extends BaseView> extends BaseFragment {

    private P mPresenter;

    protected abstract P createPresenter();

    protected abstract U getUi();

    public P getPresenter() {
        return mPresenter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        mPresenter = createPresenter();
        mPresenter.onUiReady(getUi());
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        mPresenter.onUiUnready(getUi());
        super.onDestroy();
    }
}
