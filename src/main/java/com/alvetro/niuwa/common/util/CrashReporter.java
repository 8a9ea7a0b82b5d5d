/*
 * Static pass-through to Crashlytics for custom keys, user identity, breadcrumb log lines and
 * non-fatal exceptions, so callers do not touch the SDK directly. The constants are key names
 * callers pass to the setters, keeping report fields consistent.
 */
package com.alvetro.niuwa.common.util;

import android.content.Context;

import com.crashlytics.android.Crashlytics;
import com.alvetro.niuwa.common.util.build.SdkConfig;

public class CrashReporter {

    private static final String TAG = CrashReporter.class.getSimpleName();

    public static final String KEY_CHANNEL = "CHANNEL";
    public static final String KEY_UUID = "UUID";
    public static final String KEY_JSON_STR = "JSON_STR";
    public static final String KEY_NPE_AUDIO_ITEM = "NPE_AUDIO_ITEM";

    /**
     * Records SdkConfig.PLATFORM under the CHANNEL key.
     */
    public static void setChannel(Context context) {
        Crashlytics.setString(KEY_CHANNEL,
                SdkConfig.PLATFORM);
    }

    public static void setUserName(String userName) {
        Crashlytics.setUserName(userName);
    }

    public static void setUserIdentifier(String userIdentifier) {
        Crashlytics.setUserIdentifier(userIdentifier);
    }

    /**
     * Priority is passed through with tag and message, in the form of android.util.Log levels.
     */
    public static void logMessage(int priority, String tag, String msg) {
        Crashlytics.log(priority, tag, msg);
    }

    /**
     * Records a non-fatal exception without throwing it.
     */
    public static void logException(Throwable throwable) {
        Crashlytics.logException(throwable);
    }

    public static void log(String msg) {
        Crashlytics.log(msg);
    }

    /**
     * Each typed setter forwards to the matching Crashlytics custom-key call; setting the same key
     * again replaces its value.
     */
    public static void setBoolean(String key, boolean value) {
        Crashlytics.setBool(key, value);
    }

    public static void setDouble(String key, double value) {
        Crashlytics.setDouble(key, value);
    }

    public static void setFloat(String key, float value) {
        Crashlytics.setFloat(key, value);
    }

    public static void setInt(String key, int value) {
        Crashlytics.setInt(key, value);
    }

    public static void setString(String key, String value) {
        Crashlytics.setString(key, value);
    }

    public static void setLong(String key, long value) {
        Crashlytics.setLong(key, value);
    }
}
