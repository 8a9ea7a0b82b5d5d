package com.youzan.androidsdk.basic.util;

import android.net.Uri;
import android.text.TextUtils;

/**
 * Stand-in for the Youzan SDK's url checks (see com.youzan.androidsdk.YouzanSDK).
 */
public final class UrlUtils {

    private UrlUtils() {
    }

    /**
     * Only web pages (http or https) get the bridge.
     */
    public static boolean isAllowedUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String scheme = Uri.parse(url).getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }
}
