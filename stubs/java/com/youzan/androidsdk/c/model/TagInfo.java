package com.youzan.androidsdk.c.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Youzan SDK's TagInfo record (see com.youzan.androidsdk.YouzanSDK). The app reads
 * nothing of it, so it is only built from its JSON.
 */
public class TagInfo {

    public TagInfo(JSONObject json) throws JSONException {
    }
}
