package com.youzan.androidsdk.basic.web.plugin;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.youzan.androidsdk.basic.web.bridge.BridgeInjector;

/**
 * Stand-in for the Youzan SDK's web client (see com.youzan.androidsdk.YouzanSDK): each loaded
 * page gets the bridge script. It handles no url itself.
 */
public class WebClientWrapper extends WebViewClient {

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        BridgeInjector.inject(view, url, false);
    }
}
