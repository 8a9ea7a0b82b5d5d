/*
 * Stand-in for the A/B testing SDK's store of custom fields sent with its reports.
 */
package com.fentenor;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class CustomFieldStore {

    private static CustomFieldStore instance;
    private final Map<String, String> fields = new HashMap<>();

    public static synchronized CustomFieldStore a(Context context) {
        if (instance == null) {
            instance = new CustomFieldStore();
        }
        return instance;
    }

    public synchronized void a(HashMap<String, String> custom) {
        fields.clear();
        if (custom != null) {
            fields.putAll(custom);
        }
    }
}
