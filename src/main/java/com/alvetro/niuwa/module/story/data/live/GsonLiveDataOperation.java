/*
 * Sends an authenticated Volley request built by the subclass and routes its success and error
 * callbacks into onResult and onError, so subclasses only need to supply makeRequest.
 */
package com.alvetro.niuwa.module.story.data.live;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

public abstract class GsonLiveDataOperation<T>
        extends AuthenticatedLiveDataOperation<T>
        implements Response.ErrorListener, Response.Listener<T> {
    @Override
    protected void beginAuthenticated(String authToken) {
        getApplication().getVolleyManager().getRequestQueue().add(makeRequest(authToken));
    }

    protected abstract Request makeRequest(String authToken);

    @Override
    public void onErrorResponse(VolleyError error) {
        onError(error);
    }

    @Override
    public void onResponse(T response) {
        onResult(response);
    }
}
