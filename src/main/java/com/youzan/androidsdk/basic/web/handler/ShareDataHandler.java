/*
 * Registers under the returnShareData name and parses the argument string into ShareData before
 * handing it to the subclass.
 */
package com.youzan.androidsdk.basic.web.handler;

import com.youzan.androidsdk.basic.web.bridge.BridgeEnv;
import com.youzan.androidsdk.c.model.ShareData;

import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public abstract class ShareDataHandler extends BaseHandler {


    @Override
    public String getName() {
        return "returnShareData";
    }

    /**
     * Malformed JSON raises a JSONException, which is printed, and handleShareData is not called.
     */
    @Override
    public final void handle(BridgeEnv env, String args) {
        try {
            handleShareData(env, new ShareData(new JSONObject(args)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /*
     * 处理分享数据
     */
    public abstract void handleShareData(BridgeEnv env, ShareData shareData);

}
