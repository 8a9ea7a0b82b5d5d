package com.youzan.androidsdk.event;

import android.content.Context;

import com.youzan.androidsdk.jsbridge.BridgeAction;

import org.json.JSONObject;

/**
 * Stand-in for the Youzan SDK's login event (see com.youzan.androidsdk.YouzanSDK): the page asks
 * for the user; needLogin tells whether the shop has none yet.
 */
public abstract class AbsAuthEvent implements BridgeAction {

    public abstract void call(Context context, boolean needLogin);

    @Override
    public String getName() {
        return "getUserInfo";
    }

    @Override
    public void call(Context context, String data) {
        JSONObject args = null;
        try {
            args = new JSONObject(data);
        } catch (Exception ignored) {
        }
        call(context, args == null || args.optBoolean("need_login", true));
    }
}
