/*
 * Builds the GET request for one story, decoded into a StoryResponse. The host is chosen once, at
 * class load, by the test-mode flag; it is then passed through ApiUrls.serverUrl with "/api"
 * appended. The path gets a stories segment and the story id as the _id query parameter, so an id
 * of abc gives <base>/api/stories?_id=abc.
 */
package com.alvetro.niuwa.module.story.api;

import android.net.Uri;

import com.android.volley.Response;
import com.alvetro.niuwa.common.util.build.SdkConfig;
import com.alvetro.niuwa.logic.network.ApiUrls;
import com.alvetro.niuwa.module.story.data.json.StoryResponse;
import com.alvetro.niuwa.module.story.data.json.StorySummary;

import java.util.Map;

public class StoryRequest extends GsonRequest<StoryResponse> {

    static final String HTTP_REQEUST_PROD_ADDRESS = "kidsapp.example";
    static final String HTTP_REQUEST_DEV_ADDRESS = "dev.kidsapp.example";
    static final String HTTP_REQUEST_ADDRESS = SdkConfig.TEST_MODE ? HTTP_REQUEST_DEV_ADDRESS : HTTP_REQEUST_PROD_ADDRESS;
    static final String API_HOST_URL = ApiUrls.serverUrl("https://"+HTTP_REQUEST_ADDRESS) + "/api";

    public StoryRequest(StorySummary storySummary, String authToken,
            Map<String, String> header, Response.Listener<StoryResponse> listener,
            Response.ErrorListener errorListener) {
        // Uses only the summary's id, so both constructors produce the same URL for the same
        // story.
        this(storySummary.get_id(), authToken, header, listener, errorListener);
    }

    public StoryRequest(String storyId, String authToken,
            Map<String, String> header, Response.Listener<StoryResponse> listener,
            Response.ErrorListener errorListener) {
        super(Uri.parse(API_HOST_URL).buildUpon()
                .appendPath("stories")
                .appendQueryParameter("_id", storyId).toString()
                , StoryResponse.class, header, listener,
                errorListener);
    }

}
