package com.youzan.androidsdk.model.goods;

import org.json.JSONObject;

/**
 * Stand-in for the Youzan SDK's share data (see com.youzan.androidsdk.YouzanSDK). Missing keys
 * give empty strings.
 */
public class GoodsShareModel {
    private final String title;
    private final String desc;
    private final String imgUrl;
    private final String link;

    public GoodsShareModel(JSONObject data) {
        title = data.optString("title");
        desc = data.optString("desc");
        imgUrl = data.optString("img_url");
        link = data.optString("link");
    }

    public String getDesc() {
        return desc;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getLink() {
        return link;
    }

    public String getTitle() {
        return title;
    }
}
