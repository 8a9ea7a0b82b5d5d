package com.alvetro.niuwa.module.duiba.activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.base.BaseActivity;
import com.alvetro.niuwa.logic.deeplink.DeepLinkRouter;

/**
 * Web page of the coin mall. It loads the "url" extra in its web view; "navColor" and
 * "titleColor" colour the action bar and its title. The local error page's retry link calls
 * request() again, and jlgl:// links open through DeepLinkRouter.
 */
public class CreditActivity extends BaseActivity {

    /**
     * Compared without regard to case with every URL the page navigates to; a match is never
     * loaded and calls request() instead.
     */
    private static final String REFRESH_URL = "file:///android_asset/refresh";

    /**
     * Set once from the intent in onCreate; when null or empty, nothing is loaded, neither at
     * start nor on retry.
     */
    protected String mUrl;
    protected WebView mWebView;
    /**
     * Null when the layout has no progress_bar view; the client checks before changing its
     * visibility.
     */
    protected View mProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credit);
        mProgress = findViewById(R.id.progress_bar);
        mWebView = (WebView) findViewById(R.id.credit_web_view);
        // JavaScript and DOM storage are turned on before any load, so the first page already runs
        // with them.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        // Set before loadUrl so that the first page's links and progress already pass through
        // CreditWebViewClient.
        mWebView.setWebViewClient(new CreditWebViewClient());

        mUrl = getIntent().getStringExtra("url");
        String navColor = getIntent().getStringExtra("navColor");
        String titleColor = getIntent().getStringExtra("titleColor");
        // The colour is applied only when an action bar exists and the extra is not empty; without
        // the extra the theme colours stay.
        if (getActionBar() != null && !TextUtils.isEmpty(navColor)) {
            getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(navColor)));
        }
        if (!TextUtils.isEmpty(titleColor)) {
            setTitleColor(Color.parseColor(titleColor));
        }
        // With no url extra the web view stays blank; request() has the same guard.
        if (!TextUtils.isEmpty(mUrl)) {
            mWebView.loadUrl(mUrl);
        }
    }

    /**
     * Loads the page again; subclasses that fetch their page address first override it.
     */
    protected void request() {
        if (!TextUtils.isEmpty(mUrl)) {
            mWebView.loadUrl(mUrl);
        }
    }

    /**
     * Steps back in the page history, and leaves the screen when there is none.
     */
    protected void onBackClick() {
        // Back goes one page back in the web view first, and only an empty history finishes the
        // screen; three pages deep, it takes three presses to reach the first page and a fourth to
        // leave.
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        onBackClick();
    }

    @Override
    protected void onDestroy() {
        // Releases the web view, which must not be used after this point.
        if (mWebView != null) {
            mWebView.destroy();
        }
        super.onDestroy();
    }

    private class CreditWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true cancels the navigation, so the refresh page itself never loads;
            // request() reloads mUrl, or whatever address a subclass fetches.
            if (REFRESH_URL.equalsIgnoreCase(url)) {
                request();
                return true;
            }
            if (url != null && url.toLowerCase().startsWith("jlgl://")) {
                DeepLinkRouter.open(CreditActivity.this, url);
                return true;
            }
            // Returning false lets the web view load every other URL itself, inside this screen.
            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Each page start shows the progress view, and onPageFinished hides it again.
            if (mProgress != null) {
                mProgress.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (mProgress != null) {
                mProgress.setVisibility(View.GONE);
            }
        }
    }
}
