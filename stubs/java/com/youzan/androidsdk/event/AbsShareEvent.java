package com.youzan.androidsdk.event;

import android.content.Context;

import com.youzan.androidsdk.jsbridge.BridgeAction;
import com.youzan.androidsdk.model.goods.GoodsShareModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Youzan SDK's share event (see com.youzan.androidsdk.YouzanSDK): the page hands
 * what to share. Data that is no JSON object is dropped.
 */
public abstract class AbsShareEvent implements BridgeAction {

    public abstract void call(Context context, GoodsShareModel data);

    @Override
    public String getName() {
        return "returnShareData";
    }

    @Override
    public void call(Context context, String data) {
        try {
            call(context, new GoodsShareModel(new JSONObject(data)));
        } catch (JSONException | NullPointerException ignored) {
        }
    }
}
