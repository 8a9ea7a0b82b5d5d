/*
 * Pairs a url string with an int count from the same JSON object; a null object leaves url null
 * and num 0.
 */
package com.youzan.androidsdk.model.trade;

import org.json.JSONException;
import org.json.JSONObject;

public class UrlCount {
    private String url;
    private int num;

    public UrlCount(JSONObject jsonObject) throws JSONException {
        if (null != jsonObject) {
            url = jsonObject.optString("url");
            num = jsonObject.optInt("num");
        }
    }

    public String getUrl() {
        return url;
    }

    public int getNum() {
        return num;
    }
}
