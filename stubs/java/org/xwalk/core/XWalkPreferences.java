/*
 * Stand-in for Crosswalk's global preferences (web engine, not served by any registry). Values are
 * kept here; ENABLE_JAVASCRIPT switches JavaScript on in XWalkViews created afterwards, and
 * REMOTE_DEBUGGING turns on the platform's WebView debugging.
 */
package org.xwalk.core;

import android.webkit.WebView;

import java.util.HashMap;
import java.util.Map;

public class XWalkPreferences {

    public static final String REMOTE_DEBUGGING = "remote-debugging";
    public static final String ENABLE_JAVASCRIPT = "enable-javascript";

    private static final Map<String, Boolean> sValues = new HashMap<>();

    static {
        sValues.put(ENABLE_JAVASCRIPT, true);
        sValues.put(REMOTE_DEBUGGING, false);
    }

    /**
     * Any key is stored here, while Crosswalk throws a RuntimeException for a key it does not
     * support.
     */
    public static synchronized void setValue(String key, boolean enabled) {
        sValues.put(key, enabled);
        if (REMOTE_DEBUGGING.equals(key)) {
            WebView.setWebContentsDebuggingEnabled(enabled);
        }
    }

    public static synchronized boolean getValue(String key) {
        Boolean value = sValues.get(key);
        // An unknown key gives false here, while Crosswalk throws for it.
        return value != null && value;
    }
}
