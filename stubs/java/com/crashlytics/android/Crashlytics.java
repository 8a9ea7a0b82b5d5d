/*
 * Stand-in for Fabric Crashlytics (crash reporting SDK, not served by any registry). Nothing is
 * sent anywhere: messages, keys and caught exceptions go to the device log.
 */
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {

    private static final String TAG = "Crashlytics";

    public static void log(String msg) {
        // The SDK's log(msg) goes only into the crash report and not to logcat; this stub writes
        // it to logcat at debug level instead.
        Log.d(TAG, String.valueOf(msg));
    }

    public static void log(int priority, String tag, String msg) {
        Log.println(priority, String.valueOf(tag), String.valueOf(msg));
    }

    public static void logException(Throwable throwable) {
        Log.w(TAG, "caught exception", throwable);
    }

    public static void setUserIdentifier(String identifier) {
        setString("user_id", identifier);
    }

    public static void setUserName(String name) {
        setString("user_name", name);
    }

    public static void setString(String key, String value) {
        Log.d(TAG, key + "=" + value);
    }

    public static void setBool(String key, boolean value) {
        setString(key, String.valueOf(value));
    }

    public static void setDouble(String key, double value) {
        setString(key, String.valueOf(value));
    }

    public static void setFloat(String key, float value) {
        setString(key, String.valueOf(value));
    }

    public static void setInt(String key, int value) {
        setString(key, String.valueOf(value));
    }

    public static void setLong(String key, long value) {
        setString(key, String.valueOf(value));
    }
}
