/*
 * Stand-in for Mob ShareSDK's PlatformDb: the stored sign-in of a platform. Nothing is ever
 * signed in here, so the token and user id are empty.
 */
package cn.sharesdk.framework;

public class PlatformDb {

    private String token = "";
    private String userId = "";

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    void clear() {
        token = "";
        userId = "";
    }
}
