/*
 * Downloads an asset's URL with GET and hands the response body to the listener as raw, unparsed
 * bytes. Volley caching is turned off for these requests, and the retry settings come from
 * BaseRequest.
 */
package com.alvetro.niuwa.module.story.api;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.alvetro.niuwa.module.story.data.internal.Asset;

public class AssetRequest extends BaseRequest<byte[]> {

    private final Response.Listener<byte[]> mListener;

    public AssetRequest(final Asset asset, Response.Listener<byte[]> listener,
            Response.ErrorListener errorListener) {
        super(Method.GET, asset.getUrl(), errorListener);
        mListener = listener;
        setShouldCache(false);
    }

    @Override
    protected Response<byte[]> parseNetworkResponse(
            NetworkResponse response) {
        // Cache headers are still parsed into the result, even though caching is off.
        return Response.success(response.data, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(byte[] response) {
        mListener.onResponse(response);
    }
}
