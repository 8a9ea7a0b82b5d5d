package com.youzan.androidsdk.jsbridge;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import com.youzan.androidsdk.basic.web.bridge.ActionTask;
import com.youzan.androidsdk.basic.web.bridge.BridgeMessage;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Youzan SDK's bridge base (see com.youzan.androidsdk.YouzanSDK): it holds the
 * subscribed actions by name and runs the page's calls on the main thread.
 */
public abstract class BaseBridge {

    private final Map<String, BridgeAction> actions = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public abstract boolean handleCall(String function, String data);

    public void subscribe(BridgeAction action) {
        actions.put(action.getName(), action);
    }

    protected BridgeAction findAction(String function) {
        return function == null ? null : actions.get(function);
    }

    protected void dispatch(ActionTask task) {
        mainHandler.post(task);
    }

    /**
     * Called by the page through the script of BridgeScriptBuilder. Invalid messages are dropped.
     */
    @JavascriptInterface
    public void doCall(String message) {
        BridgeMessage msg = new BridgeMessage(message);
        if (msg.isValid()) {
            handleCall(msg.getMethod(), msg.getData());
        }
    }
}
