/*
 * Plugs OkHttp into Volley's network layer. performRequest copies the shared client with the
 * request's timeout and rebuilds the Volley request's URL, headers, method and body as an OkHttp
 * request. It runs that request blocking on the calling thread and wraps the reply as an Apache
 * HttpResponse for Volley to read. setMethod chooses the verb, and body supplies bytes for the
 * verbs that carry one. The reply body is handed on as an open stream and is not read here.
 */
package com.alvetro.niuwa.module.story.helpers;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.HttpStack;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import org.apache.http.HttpResponse;
import org.apache.http.ProtocolVersion;
import org.apache.http.entity.BasicHttpEntity;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicStatusLine;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Volley HttpStack that sends each request through OkHttp, with the request's own timeout.
 */
public class OkHttpStack implements HttpStack {

    private final OkHttpClient mClient;

    public OkHttpStack(OkHttpClient client) {
        mClient = client;
    }

    @Override
    public HttpResponse performRequest(Request<?> request, Map<String, String> additionalHeaders)
            throws IOException, AuthFailureError {
        // Each request gets a clone so that its timeouts never change the shared client used by
        // other threads. For example, a 2500 ms Volley timeout becomes 2500 ms for connect, for
        // read and for write, each on its own.
        OkHttpClient client = mClient.clone();
        int timeoutMs = request.getTimeoutMs();
        client.setConnectTimeout(timeoutMs, TimeUnit.MILLISECONDS);
        client.setReadTimeout(timeoutMs, TimeUnit.MILLISECONDS);
        client.setWriteTimeout(timeoutMs, TimeUnit.MILLISECONDS);

        com.squareup.okhttp.Request.Builder builder = new com.squareup.okhttp.Request.Builder()
                .url(request.getUrl());
        // The headers are merged into a copy, so additionalHeaders win on a name clash and the
        // request's own map is left unchanged.
        Map<String, String> headers = new HashMap<>(request.getHeaders());
        headers.putAll(additionalHeaders);
        for (Map.Entry<String, String> header : headers.entrySet()) {
            // header replaces any value already set for that name, so each name is sent with
            // exactly one value.
            builder.header(header.getKey(), header.getValue());
        }
        setMethod(builder, request);

        // execute blocks until the reply headers arrive. Volley calls performRequest from its
        // network threads, never from the main thread.
        Response response = client.newCall(builder.build()).execute();

        BasicHttpResponse httpResponse = new BasicHttpResponse(new BasicStatusLine(
                new ProtocolVersion("HTTP", 1, 1), response.code(), response.message()));
        ResponseBody body = response.body();
        BasicHttpEntity entity = new BasicHttpEntity();
        // The stream stays open, and whoever reads the entity consumes it.
        entity.setContent(body.byteStream());
        // OkHttp gives -1 when the length is unknown, and the entity takes a negative length as
        // unknown as well.
        entity.setContentLength(body.contentLength());
        MediaType contentType = body.contentType();
        if (contentType != null) {
            entity.setContentType(contentType.toString());
        }
        // When the header is absent this is null, and the entity then has no content encoding.
        entity.setContentEncoding(response.header("Content-Encoding"));
        httpResponse.setEntity(entity);

        Headers responseHeaders = response.headers();
        for (int i = 0; i < responseHeaders.size(); i++) {
            httpResponse.addHeader(responseHeaders.name(i), responseHeaders.value(i));
        }
        return httpResponse;
    }

    @SuppressWarnings("deprecation")
    private static void setMethod(com.squareup.okhttp.Request.Builder builder, Request<?> request)
            throws AuthFailureError {
        switch (request.getMethod()) {
            // The legacy method code sends a POST only when a post body exists. Otherwise the
            // builder keeps its default, GET.
            case Request.Method.DEPRECATED_GET_OR_POST:
                byte[] postBody = request.getPostBody();
                if (postBody != null) {
                    builder.post(RequestBody.create(MediaType.parse(request.getPostBodyContentType()), postBody));
                }
                break;
            case Request.Method.GET:
                builder.get();
                break;
            case Request.Method.DELETE:
                builder.delete();
                break;
            case Request.Method.POST:
                builder.post(body(request));
                break;
            case Request.Method.PUT:
                builder.put(body(request));
                break;
            case Request.Method.HEAD:
                builder.head();
                break;
            case Request.Method.OPTIONS:
                // OPTIONS and TRACE carry no body, hence the null.
                builder.method("OPTIONS", null);
                break;
            case Request.Method.TRACE:
                builder.method("TRACE", null);
                break;
            case Request.Method.PATCH:
                builder.patch(body(request));
                break;
            default:
                // Any other method code fails the request with an unchecked exception instead of
                // sending it.
                throw new IllegalStateException("Unknown method type.");
        }
    }

    /**
     * A request without a body still sends an empty one, since OkHttp requires it for POST, PUT
     * and PATCH.
     */
    private static RequestBody body(Request<?> request) throws AuthFailureError {
        byte[] body = request.getBody();
        return RequestBody.create(MediaType.parse(request.getBodyContentType()),
                body == null ? new byte[0] : body);
    }
}
