/*
 * Builds a list of TagInfo from the tags array of a JSON result, together with the total_results
 * count.
 */
package com.youzan.androidsdk.c.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchResult {
    private int totalResults;
    private List<TagInfo> items;

    /**
     * items stays null, not an empty list, when the object is null or tags is missing or empty.
     */
    public SearchResult(JSONObject searchResult) throws JSONException {
        if (searchResult != null) {
            JSONArray itemArray = searchResult.optJSONArray("tags");
            if (itemArray != null && itemArray.length() > 0) {
                items = new ArrayList<>(itemArray.length());
                for (int i = 0; i < itemArray.length(); i++) {
                    // optJSONObject gives null for an element that is not an object, and that null
                    // is still passed to TagInfo. The list therefore keeps one entry per array
                    // slot.
                    items.add(new TagInfo(itemArray.optJSONObject(i)));
                }
            }
            // Read apart from the array, so it need not equal the size of items. A missing key
            // gives 0.
            totalResults = searchResult.optInt("total_results");
        }
    }

    public List<TagInfo> getItems() {
        return items;
    }

    public void setItems(List<TagInfo> items) {
        this.items = items;
    }

    public int getTotalResults() {
        return totalResults;
    }

    public void setTotalResults(int totalResults) {
        this.totalResults = totalResults;
    }
}
