/*
 * Stand-in for the A/B testing SDK's HTTP callback.
 */
package com.fentenor;

public interface RequestCallback {

    void onSuccess(HttpRequest2 request, HttpResponse2 response);

    void onFailed(HttpRequest2 request, HttpResponse2 response);
}
