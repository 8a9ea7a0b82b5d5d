/*
 * Stand-in for the analytics SDK's Identify: a batch of user property operations (unset, set,
 * set once, add, append), kept as JSON by operation.
 */
package com.analytics.api;

import org.json.JSONException;
import org.json.JSONObject;

public class Identify {

    private final JSONObject operations = new JSONObject();

    private Identify put(String operation, String name, Object value) {
        try {
            JSONObject properties = operations.optJSONObject(operation);
            if (properties == null) {
                properties = new JSONObject();
                operations.put(operation, properties);
            }
            properties.put(name, value == null ? JSONObject.NULL : value);
        } catch (JSONException e) {
            // a value JSON cannot hold (NaN) is left out
        }
        return this;
    }

    /** unset */
    public Identify a(String name) {
        return put("$unset", name, "-");
    }

    /** set */
    public Identify a(String name, Object value) {
        return put("$set", name, value);
    }

    /** set once */
    public Identify b(String name, Object value) {
        return put("$setOnce", name, value);
    }

    /** add */
    public Identify c(String name, Object value) {
        return put("$add", name, value);
    }

    /** append */
    public Identify d(String name, Object value) {
        return put("$append", name, value);
    }
}
