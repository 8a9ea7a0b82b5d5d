/*
 * Stand-in for the A/B testing SDK's client id store: the id the app configured, or else a random
 * one made once and kept in the SDK's preferences.
 */
package com.fentenor;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.UUID;

public class ClientIdProvider {

    private static final String KEY_CLIENT_ID = "client_id";
    private static ClientIdProvider instance;
    private final SharedPreferences prefs;

    private ClientIdProvider(Context context) {
        prefs = context.getSharedPreferences("adhoc_sdk", Context.MODE_PRIVATE);
    }

    public static synchronized ClientIdProvider a(Context context) {
        if (instance == null) {
            instance = new ClientIdProvider(context);
        }
        return instance;
    }

    /**
     * The client id; made on first use when none was configured.
     */
    public synchronized String a() {
        String id = prefs.getString(KEY_CLIENT_ID, null);
        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_CLIENT_ID, id).apply();
        }
        return id;
    }

    /**
     * Sets the configured client id; null or empty keeps the current one.
     */
    public synchronized void a(String clientId) {
        if (!TextUtils.isEmpty(clientId)) {
            prefs.edit().putString(KEY_CLIENT_ID, clientId).apply();
        }
    }
}
