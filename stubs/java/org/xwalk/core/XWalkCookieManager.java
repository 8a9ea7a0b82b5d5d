/*
 * Stand-in for Crosswalk's cookie manager (web engine, not served by any registry). The
 * XWalkView stand-in is a platform WebView, so cookies go to the platform CookieManager.
 */
package org.xwalk.core;

import android.webkit.CookieManager;

public class XWalkCookieManager {

    public void setAcceptCookie(boolean accept) {
        CookieManager.getInstance().setAcceptCookie(accept);
    }

    public void setCookie(String url, String value) {
        CookieManager.getInstance().setCookie(url, value);
    }
}
