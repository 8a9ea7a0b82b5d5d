/*
 * Stand-in for the Weibo SDK's (old com.sina.weibo.sdk auth API) SsoHandler. Weibo sign-in is an
 * outside service that is not available here: every authorization is reported as cancelled.
 */
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class SsoHandler {

    private final Activity mActivity;
    private final WeiboAuth mWeiboAuth;

    public SsoHandler(Activity activity, WeiboAuth weiboAuth) {
        mActivity = activity;
        mWeiboAuth = weiboAuth;
    }

    public void authorize(WeiboAuthListener listener) {
        if (listener != null) {
            listener.onCancel();
        }
    }

    /**
     * Empty here; the Weibo SDK finishes sign-in here from the activity result.
     */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
