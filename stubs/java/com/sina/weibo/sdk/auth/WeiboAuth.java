/*
 * Stand-in for the Weibo SDK's (old com.sina.weibo.sdk auth API) WeiboAuth: holds the app's
 * sign-in settings. The Weibo sign-in service is not available here; see SsoHandler.
 */
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class WeiboAuth {

    private final Context mContext;
    private final String mAppKey;
    private final String mRedirectUrl;
    private final String mScope;

    public WeiboAuth(Context context, String appKey, String redirectUrl, String scope) {
        mContext = context;
        mAppKey = appKey;
        mRedirectUrl = redirectUrl;
        mScope = scope;
    }
}
