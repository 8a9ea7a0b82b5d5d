/*
 * Stores the token's uid, token string and expiry time under three keys in a private preferences
 * file. apply() updates the in-memory values at once and writes them to disk in the background.
 */
package com.alvetro.niuwa.logic.login.token;

import android.content.Context;
import android.content.SharedPreferences;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * Keeps the Weibo access token of the last sign-in in its own preferences file, so it survives a
 * restart.
 */
public class LoginTokenStore {

    private static final String PREFS_NAME = "weibo_access_token";
    private static final String KEY_UID = "uid";
    private static final String KEY_ACCESS_TOKEN = "access_token";
    /**
     * Stored with putLong, so reads of this key must use getLong.
     */
    private static final String KEY_EXPIRES_TIME = "expires_time";

    /**
     * A null context or token writes nothing.
     */
    public static void writeAccessToken(Context context, Oauth2AccessToken token) {
        if (context == null || token == null) {
            return;
        }
        // MODE_PRIVATE keeps the file readable only by this app.
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putString(KEY_UID, token.getUid());
        editor.putString(KEY_ACCESS_TOKEN, token.getToken());
        editor.putLong(KEY_EXPIRES_TIME, token.getExpiresTime());
        // apply() does not report whether the disk write succeeded.
        editor.apply();
    }
}
