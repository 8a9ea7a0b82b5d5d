package com.youzan.androidsdk.basic.web.bridge;

import android.content.Context;

import com.youzan.androidsdk.jsbridge.BridgeAction;

/**
 * Stand-in for the Youzan SDK's bridge task (see com.youzan.androidsdk.YouzanSDK): one page call
 * handed to its action.
 */
public class ActionTask implements Runnable {

    private final BridgeAction action;
    private final Context context;
    private final String data;

    public ActionTask(BridgeAction action, Context context, String data) {
        this.action = action;
        this.context = context;
        this.data = data;
    }

    @Override
    public void run() {
        action.call(context, data);
    }
}
