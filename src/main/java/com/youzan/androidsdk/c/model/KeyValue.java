/*
 * Holds one key/value pair and its numeric ids, read from the JSON keys kid, vid, k and v.
 */
package com.youzan.androidsdk.c.model;

import org.json.JSONException;
import org.json.JSONObject;

public class KeyValue {

    public int kid;
    public int vid;
    public String key;
    public String value;

    /**
     * A missing kid or vid becomes 0, and a missing k or v becomes an empty string. A null object
     * leaves both ids at 0 and both strings null.
     */
    public KeyValue(JSONObject keyValue) throws JSONException {
        if (keyValue != null) {
            kid = keyValue.optInt("kid", 0);
            vid = keyValue.optInt("vid", 0);
            key = keyValue.optString("k");
            value = keyValue.optString("v");
        }
    }

    public String getKey() {
        return key;
    }

    public int getKid() {
        return kid;
    }

    public String getValue() {
        return value;
    }

    public int getVid() {
        return vid;
    }
}
