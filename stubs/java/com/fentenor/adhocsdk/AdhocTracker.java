/*
 * Stand-in for the A/B testing SDK's AdhocTracker: applies the app's AdhocConfig and answers flag
 * lookups. No experiment service is reachable, so every flag has its default value.
 */
package com.fentenor.adhocsdk;

import android.content.Context;

import com.fentenor.config.AdhocConfig;

public class AdhocTracker {

    public static Context sAdhocContext;
    public static String APPKEY;

    public static void init(AdhocConfig config) {
        AdhocConfig.init(config);
    }

    public static String getFlag(String name, String defaultValue) {
        return defaultValue;
    }
}
