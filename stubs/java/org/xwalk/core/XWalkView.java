/*
 * Stand-in for the Crosswalk web engine's view (org.xwalk.core, not served by any registry). It is
 * the platform android.webkit.WebView with the Crosswalk names the app calls: load, the
 * navigation history, show/hide, and the resource and UI clients, which receive the WebView's
 * page, progress, link and title callbacks.
 */
package org.xwalk.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class XWalkView extends WebView {

    private XWalkResourceClient mResourceClient;
    private XWalkUIClient mUIClient;
    private final XWalkNavigationHistory mHistory = new XWalkNavigationHistory(this);

    public XWalkView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(XWalkPreferences.getValue(XWalkPreferences.ENABLE_JAVASCRIPT));
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (mResourceClient != null) mResourceClient.onLoadStarted(XWalkView.this, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (mResourceClient != null) mResourceClient.onLoadFinished(XWalkView.this, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return mResourceClient != null && mResourceClient.shouldOverrideUrlLoading(XWalkView.this, url);
            }
        });
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (mResourceClient != null) mResourceClient.onProgressChanged(XWalkView.this, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                if (mUIClient != null) mUIClient.onReceivedTitle(XWalkView.this, title);
            }
        });
    }

    /** Loads url, or the given content with url as its base when content is not null. */
    public void load(String url, String content) {
        if (content == null) {
            loadUrl(url);
        } else {
            loadDataWithBaseURL(url, content, "text/html", "UTF-8", null);
        }
    }

    public XWalkNavigationHistory getNavigationHistory() {
        return mHistory;
    }

    public void setResourceClient(XWalkResourceClient client) {
        mResourceClient = client;
    }

    public void setUIClient(XWalkUIClient client) {
        mUIClient = client;
    }

    public void onHide() {
        // WebView.onPause leaves the page's JavaScript running, while Crosswalk's onHide also
        // pauses the view's JavaScript timers.
        onPause();
    }

    public void onShow() {
        onResume();
    }

    public void onDestroy() {
        destroy();
    }
}
