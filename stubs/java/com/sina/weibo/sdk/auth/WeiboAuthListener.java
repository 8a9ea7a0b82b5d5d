/*
 * Stand-in for the Weibo SDK's (old com.sina.weibo.sdk auth API) WeiboAuthListener. The Weibo
 * sign-in service is not available here; see SsoHandler.
 */
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

import com.sina.weibo.sdk.exception.WeiboException;

public interface WeiboAuthListener {

    void onComplete(Bundle values);

    void onCancel();

    void onWeiboException(WeiboException e);
}
