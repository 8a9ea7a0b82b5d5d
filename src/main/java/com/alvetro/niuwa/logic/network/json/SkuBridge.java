/*
 * Holds SKU details parsed from a JSON string by fromJson, including a price string and shipping
 * and referral flags.
 */
package com.alvetro.niuwa.logic.network.json;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.Serializable;

public class SkuBridge implements Serializable{

    public boolean needsShip;
    public String price;
    public boolean canShareLessonReferral;
    public String merchantID;
    public String title;

    /**
     * Returns null for a null or empty string. It also returns null for malformed JSON, which Gson
     * reports as JsonSyntaxException; the stack trace is printed and skuBridge stays null.
     */
    public static SkuBridge fromJson(String result) {
        if (TextUtils.isEmpty(result)) {
            return null;
        }
        SkuBridge skuBridge = null;
        try {
            Gson gson = new Gson();
            skuBridge = gson.fromJson(result, SkuBridge.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        return skuBridge;
    }
}
