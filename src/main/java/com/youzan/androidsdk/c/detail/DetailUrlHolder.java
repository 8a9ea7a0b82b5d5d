/*
 * Reads the detail_url field from a JSON string. The url stays null when the input is null, empty
 * or not valid JSON.
 */
package com.youzan.androidsdk.c.detail;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class DetailUrlHolder {
    private String detailUrl;

    public DetailUrlHolder(String detail) {
        if (!TextUtils.isEmpty(detail)) {
            try {
                JSONObject detailObj = new JSONObject(detail);
                // A missing key gives an empty string, not null.
                detailUrl = detailObj.optString("detail_url");
            } catch (JSONException ignored) {
            }
        }
    }

    public String getDetailUrl() {
        return detailUrl;
    }
}
