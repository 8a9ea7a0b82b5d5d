/*
 * Holds a shop name read from the shop_name key; a null JSON object leaves the name null.
 */
package com.youzan.androidsdk.model.trade;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopInfo {
    private String shopName;

    public ShopInfo(JSONObject jsonObject) throws JSONException {
        if (null != jsonObject) {
            shopName =  jsonObject.optString("shop_name");
        }
    }

    public String getShopName() {
        return shopName;
    }
}
