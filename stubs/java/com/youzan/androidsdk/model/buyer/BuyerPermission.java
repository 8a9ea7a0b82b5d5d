package com.youzan.androidsdk.model.buyer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Youzan SDK's BuyerPermission record (see com.youzan.androidsdk.YouzanSDK). The app reads
 * nothing of it, so it is only built from its JSON.
 */
public class BuyerPermission {

    public BuyerPermission(JSONObject json) throws JSONException {
    }
}
