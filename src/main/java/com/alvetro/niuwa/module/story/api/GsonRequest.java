/*
 * Volley request that decodes a JSON response body into a given class through JsonHelper and
 * delivers the object to a listener. Headers supplied at construction replace Volley's defaults.
 * When the decoded object is a StoryResponse, the raw JSON text is also stored on its data part.
 */
package com.alvetro.niuwa.module.story.api;

import android.net.Uri;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.JsonSyntaxException;
import com.alvetro.niuwa.logic.network.JsonHelper;
import com.alvetro.niuwa.module.story.data.json.StoryResponse;

import java.io.UnsupportedEncodingException;
import java.util.Map;

public class GsonRequest<T> extends Request<T> {
    protected final Class<T> clazz;
    protected final Response.Listener<T> listener;
    private final Map<String, String> headers;

    public GsonRequest(int method, String url, Class<T> clazz,
            Map<String, String> headers, Response.Listener<T> listener,
            Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.clazz = clazz;
        this.headers = headers;
        this.listener = listener;

    }

    public GsonRequest(String url, Class<T> clazz,
            Map<String, String> headers, Response.Listener<T> listener,
            Response.ErrorListener errorListener) {
        super(Method.GET, url, errorListener);
        this.clazz = clazz;
        this.headers = headers;
        this.listener = listener;

    }

    protected static Uri getApiStub() {
        return Uri.parse("");
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return headers != null ? headers : super.getHeaders();
    }

    @Override
    protected Response<T> parseNetworkResponse(
            NetworkResponse response) {
        Response<T> result;
        try {
            // The charset comes from the response's Content-Type header, with Volley's default
            // when none is named.
            String json = new String(
                    response.data,
                    HttpHeaderParser.parseCharset(response.headers));
            T o = JsonHelper.fromJson(json, clazz);
            // Keeps the exact response text alongside the parsed object for later use; data must
            // be non-null here.
            if (o instanceof StoryResponse) {
                ((StoryResponse) o).data.setSource(json);
            }

            // A bad charset and malformed JSON both become a ParseError, which Volley passes to
            // the error listener instead of the success listener.
            result = Response.success(o, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            result = Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
            result = Response.error(new ParseError(e));
        }
        return result;
    }

    @Override
    protected void deliverResponse(T response) {
        listener.onResponse(response);
    }
}
