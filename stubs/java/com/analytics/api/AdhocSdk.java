/*
 * Stand-in for the analytics SDK's client (an Amplitude-like event tracker). Nothing is sent:
 * the client keeps its settings and the session id it starts with; events, revenue and user
 * properties are dropped.
 */
package com.analytics.api;

import android.app.Application;
import android.content.Context;

import org.json.JSONObject;

public class AdhocSdk {

    private static final AdhocSdk INSTANCE = new AdhocSdk();

    private String appKey;
    private String userId;
    private boolean optOut;
    private boolean debug;
    private String sessionId;

    public static AdhocSdk a() {
        return INSTANCE;
    }

    /** initialize */
    public void b(Context context, String appKey) {
        this.appKey = appKey;
        sessionId = String.valueOf(System.currentTimeMillis());
    }

    /** initialize for a user */
    public void b(Context context, String appKey, String userId) {
        b(context, appKey);
        this.userId = userId;
    }

    /** foreground tracking */
    public void a(Application application) {
    }

    /** log an event */
    public void a(String event) {
    }

    public void a(String event, JSONObject properties) {
    }

    public void a(String event, JSONObject properties, boolean outOfSession) {
    }

    /** user id */
    public void e(String userId) {
        this.userId = userId;
    }

    /** opt out of tracking */
    public void b(boolean optOut) {
        this.optOut = optOut;
    }

    /** user properties */
    public void a(JSONObject properties) {
    }

    public void a(Identify identify) {
    }

    /** revenue */
    public void a(double amount) {
    }

    public void a(String productId, int quantity, double price) {
    }

    public void a(String productId, int quantity, double price, String receipt, String signature) {
    }

    /** session id; null before initialize */
    public String s() {
        return sessionId;
    }

    /** debug logging */
    public void e(boolean debug) {
        this.debug = debug;
    }

    /** upload pending events */
    public void o() {
    }
}
