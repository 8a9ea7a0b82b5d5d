/*
 * Wraps a list response: total_results is read with optInt, and the trades array is parsed into
 * Trade objects through JsonHelper.parseList.
 */
package com.youzan.androidsdk.model.trade;

import com.youzan.androidsdk.JsonHelper;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TradeList {
    /**
     * Read from the response, not counted from trades, so it can differ from the list's size.
     */
    private int totalResults;
    private List<Trade> trades;

    public TradeList(JSONObject jsonObject) throws JSONException {
        if (null != jsonObject) {
            totalResults = jsonObject.optInt("total_results");
            trades = JsonHelper.parseList(jsonObject, "trades", Trade.class);
        }
    }

    public int getTotalResults() {
        return totalResults;
    }

    public List<Trade> getTrades() {
        return trades;
    }
}
