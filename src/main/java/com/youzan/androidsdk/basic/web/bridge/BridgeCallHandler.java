/*
 * Routes calls coming from a WebView's JavaScript bridge to actions looked up by function name. A
 * matched action is dispatched as an ActionTask only while the WebView's context is an Activity
 * that is not finishing. Three legacy names are accepted and dropped when no action is registered
 * for them.
 */
package com.youzan.androidsdk.basic.web.bridge;

import android.app.Activity;
import android.content.Context;
import android.webkit.WebView;

import com.youzan.androidsdk.jsbridge.BaseBridge;
import com.youzan.androidsdk.jsbridge.BridgeAction;

public class BridgeCallHandler extends BaseBridge {

    private final WebView webView;

    public BridgeCallHandler(WebView webView) {
        this.webView = webView;
    }

    /**
     * Returns true in two cases: when a task was dispatched, or when a legacy name has no action.
     * Returns false for an unknown name, and also for a matched action whose WebView context is
     * not an Activity or is already finishing.
     */
    @Override
    public boolean handleCall(String function, String data) {
        BridgeAction action = findAction(function);
        if (action != null) { /* handle standard action */
            if ("getUserInfo".equals(function)) {
                data = "{\"need_login\":true}"; /* getUserInfo always reports that login is needed */
            }
            Context context = webView.getContext();
            // A matched action does not return early, so a context that is not an Activity, or a
            // finishing one, falls through to false.
            if (context instanceof Activity) {
                final Activity activity = (Activity) context;
                if (!activity.isFinishing()) {
                    dispatch(new ActionTask(action, context, data));
                    return true;
                }
            }
        } else {
            if ("webReady".equals(function)
                    || "getUserInfo".equals(function)
                    || "returnShareData".equals(function)) {
                return true; /* ignore deprecated methods */
            }
        }
        return false;
    }
}
