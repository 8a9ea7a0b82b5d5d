package com.youzan.androidsdk.c.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Youzan SDK's ShareData record (see com.youzan.androidsdk.YouzanSDK). The app reads
 * nothing of it, so it is only built from its JSON.
 */
public class ShareData {

    public ShareData(JSONObject json) throws JSONException {
    }
}
