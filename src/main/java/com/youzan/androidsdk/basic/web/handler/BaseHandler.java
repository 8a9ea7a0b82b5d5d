/*
 * Adapts the bridge action's call(context, content) to a handle method that receives a BridgeEnv
 * built for each call around that context.
 */
package com.youzan.androidsdk.basic.web.handler;

import android.app.Activity;
import android.content.Context;
import android.webkit.WebView;

import com.youzan.androidsdk.basic.web.bridge.BridgeEnv;
import com.youzan.androidsdk.jsbridge.BridgeAction;

abstract class BaseHandler implements BridgeAction {

    public abstract void handle(BridgeEnv env, String args);

    @Override
    public final void call(final Context context, String content) {

        // getWebView always returns null here. getActivity returns null when the context is not an
        // Activity.
        final BridgeEnv env = new BridgeEnv() {
            @Override
            public WebView getWebView() {
                return null;
            }

            @Override
            public Activity getActivity() {
                return context instanceof Activity ? (Activity) context : null;
            }
        };

        handle(env, content);
    }
}
