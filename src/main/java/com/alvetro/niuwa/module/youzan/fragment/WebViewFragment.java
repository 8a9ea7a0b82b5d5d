/*
 * The subclass supplies the layout and the browser id through getLayoutId and getWebViewId, and
 * onCreateView finds the YouzanBrowser with them. The lifecycle methods forward resume and pause
 * to the browser, then destroy and clear it with the view. Between onDestroyView and the next
 * onCreateView, getWebView returns null and onBackPressed returns false.
 */
package com.alvetro.niuwa.module.youzan.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alvetro.niuwa.common.base.BaseFragment;
import com.alvetro.niuwa.common.util.RxUtils;
import com.youzan.androidsdk.basic.YouzanBrowser;

import rx.subscriptions.CompositeSubscription;

/**
 * A fragment around one shop browser: the subclass names the layout and the browser's id in it.
 * The browser follows the fragment's resume and pause and is torn down with its view; the requests
 * in mSubscriptions end with the fragment.
 */
public abstract class WebViewFragment extends BaseFragment {

    protected CompositeSubscription mSubscriptions = new CompositeSubscription();

    private YouzanBrowser mWebView;

    protected abstract int getLayoutId();

    protected abstract int getWebViewId();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        // The cast throws when the id names another kind of view. A missing id leaves null, which
        // the null checks below tolerate.
        mWebView = (YouzanBrowser) view.findViewById(getWebViewId());
        return view;
    }

    public YouzanBrowser getWebView() {
        return mWebView;
    }

    /**
     * True when the browser went one page back, so the host should not handle back itself.
     */
    public boolean onBackPressed() {
        return mWebView != null && mWebView.pageGoBack();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mWebView != null) {
            mWebView.onResume();
        }
    }

    @Override
    public void onPause() {
        if (mWebView != null) {
            mWebView.onPause();
        }
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        if (mWebView != null) {
            mWebView.destroy();
            // Clearing the field turns the later lifecycle and back calls into no-ops on the
            // destroyed browser.
            mWebView = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // After this, a CompositeSubscription unsubscribes any subscription added to it at once,
        // so late requests from a subclass are cancelled.
        RxUtils.unsubscribeSafely(mSubscriptions);
        super.onDestroy();
    }
}
