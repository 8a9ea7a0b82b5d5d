/*
 * Stand-in for the A/B testing SDK's editor log.
 */
package com.fentenor.editor.testernew;

import android.util.Log;

public class AdhocT {

    public static void i(String message) {
        Log.i("AdhocT", message);
    }
}
