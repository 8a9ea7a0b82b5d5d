/*
 * Stand-in for the A/B testing SDK's HTTP request: its address and JSON body.
 */
package com.fentenor;

public class HttpRequest2 {

    private String url;
    private String body;

    public static HttpRequest2 a() {
        return new HttpRequest2();
    }

    public HttpRequest2 a(String url) {
        this.url = url;
        return this;
    }

    public HttpRequest2 b(String body) {
        this.body = body;
        return this;
    }
}
