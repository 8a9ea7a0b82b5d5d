/*
 * Holds image fields read from a JSON object, with a getter and setter for each field.
 */
package com.youzan.androidsdk.c.model;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageInfo {
    private int id;
    private String created;
    private String url;
    private String thumbnail;
    private String medium;
    private String combine;

    /**
     * All reads use opt methods. Missing keys give 0 for id and empty strings for the text fields.
     * A null object leaves id at 0 and every string null.
     */
    public ImageInfo(JSONObject image) throws JSONException {
        if (image != null) {
            // optInt also converts numeric strings, so "12" gives 12. It yields 0 when the value
            // cannot be read as a number.
            id = image.optInt("id");
            created = image.optString("created");
            url = image.optString("url");
            thumbnail = image.optString("thumbnail");
            medium = image.optString("medium");
            combine = image.optString("combine");
        }
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getMedium() {
        return medium;
    }

    public void setMedium(String medium) {
        this.medium = medium;
    }

    public String getCombine() {
        return combine;
    }

    public void setCombine(String combine) {
        this.combine = combine;
    }
}
