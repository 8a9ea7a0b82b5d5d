/*
 * Stand-in for the A/B testing SDK's log: writes to the Android log.
 */
package com.fentenor;

import android.util.Log;

public class AdhocLog {

    private static final String TAG = "Adhoc";

    public static void a(Throwable t) {
        Log.w(TAG, t);
    }

    public static void c(String tag, String message) {
        Log.i(tag, message);
    }
}
