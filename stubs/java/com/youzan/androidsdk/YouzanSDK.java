package com.youzan.androidsdk;

import android.content.Context;
import android.webkit.CookieManager;

import com.youzan.androidsdk.basic.YouzanBasicSDKAdapter;

/**
 * Stand-in for the Youzan shop SDK entry point (the SDK is not served by any registry). It keeps
 * the shop login that the app syncs and hands it to the web pages as a cookie; with no sync the
 * shop sees a guest. There is no shop service behind it: nothing is bought through it.
 */
public final class YouzanSDK {

    /** The domain the shop pages are served from; the synced login cookie is set for it. */
    static final String SHOP_DOMAIN = ".youzan.com";

    private static Context sContext;
    private static YouzanToken sToken;

    private YouzanSDK() {
    }

    public static void init(Context context, String clientId, YouzanBasicSDKAdapter adapter) {
        // Only the application context is kept; clientId and the adapter are ignored in this stub,
        // while the Youzan SDK sets itself up with them.
        sContext = context.getApplicationContext();
    }

    /**
     * Hands the shop login to the pages: the token's cookie is set on the shop domain.
     */
    public static void sync(Context context, YouzanToken token) {
        sToken = token;
        if (token != null && token.getCookieKey() != null) {
            CookieManager cm = CookieManager.getInstance();
            cm.setAcceptCookie(true);
            cm.setCookie(SHOP_DOMAIN, token.getCookieKey() + "=" + token.getCookieValue());
        }
    }

    /**
     * Drops the synced login, so the shop sees a guest again.
     */
    public static void userLogout(Context context) {
        YouzanToken token = sToken;
        sToken = null;
        if (token != null && token.getCookieKey() != null) {
            CookieManager.getInstance().setCookie(SHOP_DOMAIN, token.getCookieKey() + "=; Max-Age=0");
        }
    }

    /** The login synced last, or null for a guest. */
    public static YouzanToken getToken() {
        return sToken;
    }
}
