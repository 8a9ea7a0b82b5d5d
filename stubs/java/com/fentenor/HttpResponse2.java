/*
 * Stand-in for the A/B testing SDK's HTTP response: success flag, body and error text.
 */
package com.fentenor;

public class HttpResponse2 {

    private final boolean success;
    private final String body;
    private final String error;

    public HttpResponse2(boolean success, String body, String error) {
        this.success = success;
        this.body = body;
        this.error = error;
    }

    public boolean e() {
        return success;
    }

    public Body c() {
        return new Body(body);
    }

    public String d() {
        return error;
    }

    /**
     * The error text of a response, also when there is none.
     */
    public static String a(HttpResponse2 response) {
        return response == null ? "no response from the experiment service" : response.d();
    }

    public static class Body {
        private final String text;

        Body(String text) {
            this.text = text;
        }

        public String a() {
            return text;
        }
    }
}
