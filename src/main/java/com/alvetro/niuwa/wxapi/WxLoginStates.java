/*
 * State strings sent with a WeChat authorization request and compared in WXEntryActivity to route
 * the returned code.
 */
package com.alvetro.niuwa.wxapi;

public interface WxLoginStates {
    String STATE_LOGIN = "login";
    String STATE_BIND_WECHAT = "bind_weichat";
    String STATE_GUEST_UPGRADE_WECHAT = "guest_upgrade_wechat";
    String STATE_GUEST_UPGRADE_WECHAT_WITH_LOGIN = "guest_upgrade_weichat_with_login";
}
