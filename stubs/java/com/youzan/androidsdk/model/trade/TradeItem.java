package com.youzan.androidsdk.model.trade;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Youzan SDK's TradeItem record (see com.youzan.androidsdk.YouzanSDK). The app reads
 * nothing of it, so it is only built from its JSON.
 */
public class TradeItem {

    public TradeItem(JSONObject json) throws JSONException {
    }
}
