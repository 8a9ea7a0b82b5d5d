/*
 * Stand-in for Mob ShareSDK's WechatHandlerActivity: the activity WeChat opens with its
 * requests. WeChat is not present, so the callbacks are never called by this stand-in.
 */
package cn.sharesdk.wechat.utils;

import android.app.Activity;

public class WechatHandlerActivity extends Activity {

    public void onGetMessageFromWXReq(WXMediaMessage msg) {
    }

    public void onShowMessageFromWXReq(WXMediaMessage msg) {
    }
}
