/*
 * Loads one story by id through the authenticated request path, falling back to the offline copy.
 * When not yet authenticated, a cached story finishes the operation immediately without waiting.
 * When the request fails with a network error, the cached story is reported as the result instead
 * of the failure. The request map carries a version entry and, for a logged-in user, Basic
 * credentials built from the user id and token.
 */
package com.alvetro.niuwa.module.story.data.live;

import android.util.Base64;

import com.android.volley.NetworkError;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.alvetro.niuwa.logic.login.UserInfoManager;
import com.alvetro.niuwa.module.story.api.StoryRequest;
import com.alvetro.niuwa.module.story.data.json.StoryResponse;

import java.util.HashMap;

public class LoadStoryOperation extends GsonLiveDataOperation<StoryResponse> {
    public static LiveDataParameters makeParams(String storyId) {
        return new LiveDataParameters(storyId);
    }

    public String getStoryId() {
        return (String)getParams().getFirst();
    }

    @Override
    protected Request makeRequest(String authToken) {
        HashMap<String, String> map = new HashMap<>();
        map.put("version", "1");
        if (UserInfoManager.getInstance().isLoggedIn()) {
            String uid = UserInfoManager.getInstance().getUserId();
            String token = UserInfoManager.getInstance().getToken();
            // NO_WRAP keeps the Base64 text on one line; e.g. uid 7 and token ab give "7:ab",
            // which encodes to NzphYg==.
            String auth = Base64.encodeToString((uid + ":" + token).getBytes(), Base64.NO_WRAP);
            map.put("authorization", "Basic " + auth);
        }
        return new StoryRequest(getStoryId(), authToken, map, this, this);
    }

    @Override
    protected boolean tryFinishWithoutAuthentication() {
        if (!getApplication().getAuthenticationManager().isAuthenticated()) {
            final StoryResponse story = getStoryFromCache();
            if (story != null) {
                onResult(story);
                return true;
            }
        }
        return false;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if (error instanceof NetworkError) {
            StoryResponse storyRsp = getStoryFromCache();
            if(storyRsp != null) {
                onResult(storyRsp);
                return;
            }
        }
        super.onErrorResponse(error);
    }

    private StoryResponse getStoryFromCache() {
        return getApplication().getOfflineManager().getStory(getStoryId());
    }

    @Override
    protected boolean isExpired() {
        // Besides the base expiry rule, a story that is no longer published is treated as expired,
        // so the next listener triggers a reload.
        return super.isExpired() || !getResult().data.isPublished();
    }
}
