/*
 * Holds the application Context and a download URL in static fields. Both stay null until their
 * setters run; MyApplication.onCreate sets the context first thing.
 */
package com.alvetro.niuwa;

import android.content.Context;

public class AppContext {
    private static Context appContext;
    private static String downloadUrl;

    public static Context getContext() {
        return appContext;
    }

    public static void setContext(Context mContext) {
        appContext = mContext;
    }

    public static String getDownloadUrl() {
        return downloadUrl;
    }

    public static void setDownloadUrl(String downloadUrl) {
        AppContext.downloadUrl = downloadUrl;
    }
}
