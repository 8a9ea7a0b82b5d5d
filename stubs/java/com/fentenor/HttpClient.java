/*
 * Stand-in for the A/B testing SDK's HTTP client. The experiment service is not reachable from
 * this build, so every request fails at once with no response.
 */
package com.fentenor;

public class HttpClient {

    private static final HttpClient INSTANCE = new HttpClient();

    public static HttpClient a() {
        return INSTANCE;
    }

    public void a(HttpRequest2 request, RequestCallback callback) {
        callback.onFailed(request, null);
    }
}
