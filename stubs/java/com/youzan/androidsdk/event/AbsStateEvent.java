package com.youzan.androidsdk.event;

import android.content.Context;

import com.youzan.androidsdk.jsbridge.BridgeAction;

/**
 * Stand-in for the Youzan SDK's page state event (see com.youzan.androidsdk.YouzanSDK): the page
 * reports that it is ready.
 */
public abstract class AbsStateEvent implements BridgeAction {

    public abstract void call(Context context);

    @Override
    public String getName() {
        return "webReady";
    }

    @Override
    public void call(Context context, String data) {
        call(context);
    }
}
