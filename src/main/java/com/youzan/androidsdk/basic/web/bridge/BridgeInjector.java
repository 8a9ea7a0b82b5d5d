/*
 * Loads the bridge script into a WebView and then sets a flag that marks it ready, but only for
 * URLs that UrlUtils allows. The built script is cached in a static field shared by every WebView.
 */
package com.youzan.androidsdk.basic.web.bridge;

import android.text.TextUtils;
import android.webkit.WebView;

import com.youzan.androidsdk.basic.util.UrlUtils;

public class BridgeInjector {
    private static String keptUrl;
    private static String bridgeScript;
    private static final String readyScript = "javascript:var isReadyForYouZanJSBridge=true;";

    public static void clearKeptUrl() {
        keptUrl = null;
    }

    /**
     * If retainInjection is true, the url is remembered and a repeat call for it is skipped until
     * clearKeptUrl runs. If false, nothing is remembered, so the same url is injected again.
     */
    public static void inject(WebView web, String url, boolean retainInjection) {
        /* skip the url that was already injected and kept */
        if (!TextUtils.equals(url, keptUrl) && UrlUtils.isAllowedUrl(url)) {
            keptUrl = retainInjection ? url : null;
            if (bridgeScript == null) {
                bridgeScript = new BridgeScriptBuilder().build();
            }
            // The bridge script is loaded before the ready flag.
            web.loadUrl(bridgeScript);
            web.loadUrl(readyScript);
        }
    }
}
