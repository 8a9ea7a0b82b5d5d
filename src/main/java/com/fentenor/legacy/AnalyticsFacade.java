/*
 * Static wrappers that forward each call to the AdhocSdk singleton. JSON text is turned into a
 * JSONObject through parseJson before it is passed on. Each user-property method builds a fresh
 * Identify holding one operation and sends it right away, so nothing is batched across calls. The
 * wrapper families map onto Identify methods as follows: set uses a, setOnce uses b, add uses c
 * and append uses d. The JSON-array variants read their array from a "list" key.
 */
package com.fentenor.legacy;

import android.app.Application;
import android.content.Context;

import com.analytics.api.AdhocSdk;
import com.analytics.api.Identify;

import org.json.JSONException;
import org.json.JSONObject;

public class AnalyticsFacade {

    /**
     * Returns null for text that is not a JSON object, such as "{"; the exception is only printed,
     * never rethrown.
     */
    public static JSONObject parseJson(String propertyListJson) {
        JSONObject properties = null;

        try {
            properties = new JSONObject(propertyListJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return properties;
    }

    public static void init(Context app, String appKey) {
        AdhocSdk.a().b(app, appKey);
    }

    public static void initWithUserId(Context app, String appKey, String userId) {
        AdhocSdk.a().b(app, appKey, userId);
    }

    public static void initWithApplication(Application app) {
        AdhocSdk.a().a(app);
    }

    /**
     * Does nothing; calling it has no effect.
     */
    @Deprecated
    public static void deprecatedStart() {
        /*
         * empty implementation
         */
    }

    @Deprecated
    public static void deprecatedStop() {
        /*
         * empty implementation
         */
    }

    public static void track(String event) {
        AdhocSdk.a().a(event);
    }

    /**
     * If the JSON is malformed, null properties are passed to the SDK as they are; the event is
     * still tracked.
     */
    public static void trackWithProperties(String event, String propertyListJson) {
        AdhocSdk.a().a(event, parseJson(propertyListJson));
    }

    public static void trackOutOfSession(String event, String propertyListJson,
            boolean isOutOfSession) {
        AdhocSdk.a().a(event, parseJson(propertyListJson), isOutOfSession);
    }

    public static void setUserId(String userId) {
        AdhocSdk.a().e(userId);
    }

    public static void setTracking(boolean isTracking) {
        AdhocSdk.a().b(isTracking);
    }

    /**
     * Sends the whole parsed object, with no separate event name.
     */
    public static void trackJson(String propertyListJson) {
        AdhocSdk.a().a(parseJson(propertyListJson));
    }

    public static void trackRevenue(double revenue) {
        AdhocSdk.a().a(revenue);
    }

    public static void trackPurchase(String productId, int quantity, double unitPrice) {
        AdhocSdk.a().a(productId, quantity, unitPrice);
    }

    public static void trackPurchaseWithReceipt(String productId, int quantity, double unitPrice,
            String transactionId, String receiptBase64) {
        AdhocSdk.a().a(productId, quantity, unitPrice, transactionId, receiptBase64);
    }

    public static String getSessionId() {
        return AdhocSdk.a().s();
    }

    public static void setDebugMode(boolean isDebugMode) {
        AdhocSdk.a().e(isDebugMode);
    }

    public static void flush() {
        AdhocSdk.a().o();
    }

    /**
     * Uses the single-argument a, which takes only the property name.
     */
    public static void clearProperty(String name) {
        AdhocSdk.a().a(new Identify().a(name));
    }

    public static void setBooleanProperty(String name, boolean value) {
        AdhocSdk.a().a(new Identify().a(name, value));
    }

    public static void setDoubleProperty(String name, double value) {
        AdhocSdk.a().a(new Identify().a(name, value));
    }

    public static void setFloatProperty(String name, float value) {
        AdhocSdk.a().a(new Identify().a(name, value));
    }

    public static void setIntProperty(String name, int value) {
        AdhocSdk.a().a(new Identify().a(name, value));
    }

    public static void setLongProperty(String name, long value) {
        AdhocSdk.a().a(new Identify().a(name, value));
    }

    public static void setStringProperty(String name, String value) {
        AdhocSdk.a().a(new Identify().a(name, value));
    }

    /**
     * Malformed JSON passes a null value to Identify, and it is still sent.
     */
    public static void setJsonProperty(String name, String valueJson) {
        AdhocSdk.a().a(new Identify().a(name, parseJson(valueJson)));
    }

    /**
     * Expects an object whose "list" key holds the array, so {"list":[1,2]} sends [1,2]. Malformed
     * JSON sends nothing at all, but a missing or non-array "list" sends null from optJSONArray.
     */
    public static void setJsonArrayProperty(String name, String valueJson) {
        JSONObject json = parseJson(valueJson);

        if (json != null) {
            AdhocSdk.a().a(new Identify().a(name, json.optJSONArray("list")));
        }
    }

    public static void setBooleanArrayProperty(String name, boolean[] values) {
        AdhocSdk.a().a(new Identify().a(name, values));
    }

    public static void setDoubleArrayProperty(String name, double[] values) {
        AdhocSdk.a().a(new Identify().a(name, values));
    }

    public static void setFloatArrayProperty(String name, float[] values) {
        AdhocSdk.a().a(new Identify().a(name, values));
    }

    public static void setIntArrayProperty(String name, int[] values) {
        AdhocSdk.a().a(new Identify().a(name, values));
    }

    public static void setLongArrayProperty(String name, long[] values) {
        AdhocSdk.a().a(new Identify().a(name, values));
    }

    public static void setStringArrayProperty(String name, String[] values) {
        AdhocSdk.a().a(new Identify().a(name, values));
    }

    /**
     * The setOnce family all goes through Identify.b with the same argument types as the set
     * family.
     */
    public static void setOnceBooleanProperty(String name, boolean value) {
        AdhocSdk.a().a(new Identify().b(name, value));
    }

    public static void setOnceDoubleProperty(String name, double value) {
        AdhocSdk.a().a(new Identify().b(name, value));
    }

    public static void setOnceFloatProperty(String name, float value) {
        AdhocSdk.a().a(new Identify().b(name, value));
    }

    public static void setOnceIntProperty(String name, int value) {
        AdhocSdk.a().a(new Identify().b(name, value));
    }

    public static void setOnceLongProperty(String name, long value) {
        AdhocSdk.a().a(new Identify().b(name, value));
    }

    public static void setOnceStringProperty(String name, String value) {
        AdhocSdk.a().a(new Identify().b(name, value));
    }

    public static void setOnceJsonProperty(String name, String valueJson) {
        AdhocSdk.a().a(new Identify().b(name, parseJson(valueJson)));
    }

    /**
     * Follows the same "list" convention as setJsonArrayProperty, including sending nothing on
     * malformed JSON.
     */
    public static void setOnceJsonArrayProperty(String name, String valueJson) {
        JSONObject json = parseJson(valueJson);

        if (json != null) {
            AdhocSdk.a().a(new Identify().b(name, json.optJSONArray("list")));
        }
    }

    public static void setOnceBooleanArrayProperty(String name, boolean[] values) {
        AdhocSdk.a().a(new Identify().b(name, values));
    }

    public static void setOnceDoubleArrayProperty(String name, double[] values) {
        AdhocSdk.a().a(new Identify().b(name, values));
    }

    public static void setOnceFloatArrayProperty(String name, float[] values) {
        AdhocSdk.a().a(new Identify().b(name, values));
    }

    public static void setOnceIntArrayProperty(String name, int[] values) {
        AdhocSdk.a().a(new Identify().b(name, values));
    }

    public static void setOnceLongArrayProperty(String name, long[] values) {
        AdhocSdk.a().a(new Identify().b(name, values));
    }

    public static void setOnceStringArrayProperty(String name, String[] values) {
        AdhocSdk.a().a(new Identify().b(name, values));
    }

    /**
     * The add family goes through Identify.c; this includes the boolean, string and JSON variants
     * further down.
     */
    public static void addDoubleProperty(String name, double value) {
        AdhocSdk.a().a(new Identify().c(name, value));
    }

    public static void addFloatProperty(String name, float value) {
        AdhocSdk.a().a(new Identify().c(name, value));
    }

    public static void addIntProperty(String name, int value) {
        AdhocSdk.a().a(new Identify().c(name, value));
    }

    public static void addLongProperty(String name, long value) {
        AdhocSdk.a().a(new Identify().c(name, value));
    }

    public static void addStringProperty(String name, String value) {
        AdhocSdk.a().a(new Identify().c(name, value));
    }

    public static void addJsonProperty(String name, String valueJson) {
        AdhocSdk.a().a(new Identify().c(name, parseJson(valueJson)));
    }

    public static void addBooleanProperty(String name, boolean value) {
        AdhocSdk.a().a(new Identify().c(name, value));
    }

    /**
     * The append family goes through Identify.d and has only scalar and JSON variants, no array
     * ones.
     */
    public static void appendDoubleProperty(String name, double value) {
        AdhocSdk.a().a(new Identify().d(name, value));
    }

    public static void appendFloatProperty(String name, float value) {
        AdhocSdk.a().a(new Identify().d(name, value));
    }

    public static void appendIntProperty(String name, int value) {
        AdhocSdk.a().a(new Identify().d(name, value));
    }

    public static void appendLongProperty(String name, long value) {
        AdhocSdk.a().a(new Identify().d(name, value));
    }

    public static void appendStringProperty(String name, String value) {
        AdhocSdk.a().a(new Identify().d(name, value));
    }

    public static void appendJsonProperty(String name, String valueJson) {
        AdhocSdk.a().a(new Identify().d(name, parseJson(valueJson)));
    }

    /**
     * Same "list" extraction as the other JSON-array wrappers, but through c.
     */
    public static void addJsonArrayProperty(String name, String valueJson) {
        JSONObject json = parseJson(valueJson);

        if (json != null) {
            AdhocSdk.a().a(new Identify().c(name, json.optJSONArray("list")));
        }
    }

    /**
     * Array values go to the matching array overload of c as they are.
     */
    public static void addBooleanArrayProperty(String name, boolean[] values) {
        AdhocSdk.a().a(new Identify().c(name, values));
    }

    public static void addDoubleArrayProperty(String name, double[] values) {
        AdhocSdk.a().a(new Identify().c(name, values));
    }

    public static void addFloatArrayProperty(String name, float[] values) {
        AdhocSdk.a().a(new Identify().c(name, values));
    }

    public static void addIntArrayProperty(String name, int[] values) {
        AdhocSdk.a().a(new Identify().c(name, values));
    }

    public static void addLongArrayProperty(String name, long[] values) {
        AdhocSdk.a().a(new Identify().c(name, values));
    }

    public static void addStringArrayProperty(String name, String[] values) {
        AdhocSdk.a().a(new Identify().c(name, values));
    }
}
