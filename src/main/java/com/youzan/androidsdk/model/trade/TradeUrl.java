/*
 * Holds the single url value from a JSON object, which stays null when the object itself is null.
 */
package com.youzan.androidsdk.model.trade;

import org.json.JSONException;
import org.json.JSONObject;

public class TradeUrl {
    private String url;

    public TradeUrl(JSONObject jsonObject) throws JSONException {
        if (null != jsonObject) {
            url = jsonObject.optString("url");
        }
    }

    public String getUrl() {
        return url;
    }
}
