/*
 * Groups the string constants for choosing a login mode and the account channel sent with a
 * sign-in request; SignInManager compares the type against WECHAT_CODE and swaps it for
 * WECHAT_TOKEN.
 */
package com.alvetro.niuwa.logic.login;

public class LoginConstants {

    public interface LoginTypes {
        String VERIFY_CODE_LOGIN = "verify_code_login_type";
        String PASSWORD_CODE_LOGIN = "password_code_login_type";

    }

    public interface LoginChannels {
        String WECHAT_CODE = "wechatcode";
        String WECHAT_TOKEN = "wechattoken";
        String QQ = "qq";
        String WEIBO = "weibo";
        String MOBILE = "mobile";
        String MOBILE_CODE = "mobilecode";
        String EMAIL = "email";
    }
}
