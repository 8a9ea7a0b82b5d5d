/*
 * Stand-in for the JPush SDK's JPushInterface. There is no push service: the app is never
 * registered (empty registration id), an alias request is answered with an error code, and only
 * the stopped/resumed state is kept.
 */
package cn.jpush.android.api;

import android.content.Context;

import java.util.Set;

public class JPushInterface {

    /** Result code of an alias request when no push service is reachable. */
    public static final int ERROR_NO_SERVICE = -1;

    private static boolean stopped = true;

    public static void init(Context context) {
    }

    public static void setDebugMode(boolean debug) {
    }

    public static void stopPush(Context context) {
        stopped = true;
    }

    public static void resumePush(Context context) {
        stopped = false;
    }

    public static boolean isPushStopped(Context context) {
        return stopped;
    }

    public static String getRegistrationID(Context context) {
        return "";
    }

    public static void reportNotificationOpened(Context context, String msgId) {
    }

    /**
     * Answers at once on the calling thread with ERROR_NO_SERVICE. The JPush SDK sets the alias
     * through its service and calls back later.
     */
    public static void setAliasAndTags(Context context, String alias, Set<String> tags, TagAliasCallback callback) {
        if (callback != null) {
            callback.gotResult(ERROR_NO_SERVICE, alias, tags);
        }
    }

    public static void setPushNotificationBuilder(Integer id, BasicPushNotificationBuilder builder) {
    }

    public static void setDefaultPushNotificationBuilder(BasicPushNotificationBuilder builder) {
    }
}
