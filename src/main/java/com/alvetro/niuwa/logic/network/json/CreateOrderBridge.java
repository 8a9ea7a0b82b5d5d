/*
 * Parses a JSON string with Gson into an object with a single itemid field.
 */
package com.alvetro.niuwa.logic.network.json;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

public class CreateOrderBridge {
    public String itemid;

    /**
     * Returns null for a null or empty string, and for text Gson rejects with a
     * JsonSyntaxException after it prints the stack trace, so callers must check for null.
     */
    public static CreateOrderBridge fromJson(String json) {
        if (!TextUtils.isEmpty(json)) {
            try {
                Gson gson = new Gson();
                return gson.fromJson(json, CreateOrderBridge.class);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
