/*
 * Builds web preview URLs on top of WebUrls.baseUrl, plus app-scheme links, for each share content
 * type. Some parts read user and baby ids from UserInfoManager at call time. Values are inserted
 * with String.format or append and are not URL-encoded. Unknown or unmatched inputs fall back to
 * the bare base URL, or to an empty string for scheme links.
 */
package com.alvetro.niuwa.logic.share;

import android.text.TextUtils;

import com.alvetro.niuwa.logic.login.UserInfoManager;

public class ShareUrls {

    /**
     * 课程预览页url
     */
    public static String buildPreviewUrl(String rid, String user_id, String baby_id, boolean isFromApp) {
        // %s prints the boolean as "true" or "false", and prints a null id as "null".
        return String.format(WebUrls.baseUrl + "course/preview.html?rid=%s&user_id=%s&baby_id=%s&isfromapp=%s", rid, user_id, baby_id, isFromApp);
    }

    /**
     * 课程报告页url
     */
    public static String buildLessonReportUrl(String lid, String baby_id) {
        return String.format(WebUrls.baseUrl + "lesson-report.html?lid=%s&baby_id=%s", lid, baby_id);
    }

    /**
     * A user_id that is empty while baby_id is set matches no branch. For example, ("r", "", "b",
     * true) returns just WebUrls.baseUrl.
     */
    public static String buildOptionalPreviewUrl(String rid, String user_id, String baby_id, boolean isFromApp) {
        String url = WebUrls.baseUrl;
        if (!TextUtils.isEmpty(user_id) && !TextUtils.isEmpty(baby_id)) {
            url = String.format(WebUrls.baseUrl + "course/preview.html?rid=%s&user_id=%s&baby_id=%s&isfromapp=%s", rid, user_id, baby_id, isFromApp);
        } else if (!TextUtils.isEmpty(user_id) && TextUtils.isEmpty(baby_id)) {
            url = String.format(WebUrls.baseUrl + "course/preview.html?rid=%s&user_id=%s&isfromapp=%s", rid, user_id, isFromApp);
        } else if (TextUtils.isEmpty(user_id) && TextUtils.isEmpty(baby_id)) {
            url = String.format(WebUrls.baseUrl + "course/preview.html?rid=%s&isfromapp=%s", rid, isFromApp);
        }
        return url;
    }

    public static String buildStoryPreviewUrl(String rid, String baby_id) {
        String url = WebUrls.baseUrl;
        // Both rid and baby_id must be non-empty; otherwise only the base URL is returned.
        if (!TextUtils.isEmpty(rid) && !TextUtils.isEmpty(baby_id)) {
            url = String.format(WebUrls.baseUrl + "story-preview.html?rid=%s&baby_id=%s", rid, baby_id);
        }
        return url;
    }

    /**
     * 构造一个H5分享的预览地址
     */
    public static String buildShareUrl(int mType, String mPid, String unitId) {
        // Types 0 to 2 build onto this builder. The other matched types return early, and
        // unmatched types (for example 4 or 10) return the base URL alone.
        StringBuilder builder = new StringBuilder(WebUrls.baseUrl);
        switch (mType) {
            case 0:
                builder.append("forum").append("/preview.html?").append("pid=").append(mPid);
                // user_id is added only for a logged-in user and baby_id only when babies exist.
                // The two checks are independent, so either can appear without the other.
                if (UserInfoManager.getInstance().isLoggedIn()) {
                    builder.append("&user_id=").append(UserInfoManager.getInstance().getUserId());
                }
                if (UserInfoManager.getInstance().hasBabies()) {
                    builder.append("&baby_id=").append(UserInfoManager.getInstance().getChosenBabyId());
                }
                break;
            case 1:
                builder.append("audio").append("/preview.html?").append("rid=").append(mPid);
                if (UserInfoManager.getInstance().isLoggedIn()) {
                    builder.append("&user_id=").append(UserInfoManager.getInstance().getUserId());
                }
                if (UserInfoManager.getInstance().hasBabies()) {
                    builder.append("&baby_id=").append(UserInfoManager.getInstance().getChosenBabyId());
                }
                break;
            case 2:
                builder.append("video").append("/preview.html?").append("rid=").append(mPid);
                if (UserInfoManager.getInstance().isLoggedIn()) {
                    builder.append("&user_id=").append(UserInfoManager.getInstance().getUserId());
                }
                if (UserInfoManager.getInstance().hasBabies()) {
                    builder.append("&baby_id=").append(UserInfoManager.getInstance().getChosenBabyId());
                }
                break;
            case 3:
                return "http://a.app.qq.com/o/simple.jsp?pkgname=com.alvetro.niuwa";
            case 7:
            // Types 5 and 7 share one preview URL with isfromapp=false, and both ids are always
            // included, even if null.
            case 5:
                String uid = UserInfoManager.getInstance().getUserId();
                String bid = UserInfoManager.getInstance().getChosenBabyId();
                return buildPreviewUrl(mPid, uid, bid, false);
            case 6:
                String userId = UserInfoManager.getInstance().getUserId();
                // baby_id is passed as null, so the optional builder yields rid plus user_id, or
                // rid alone when no user id is available.
                return buildOptionalPreviewUrl(mPid, userId, null, false);
            case 8:
                String baby_id = UserInfoManager.getInstance().getChosenBabyId();
                return buildStoryPreviewUrl(mPid, baby_id);
            case 9:
                return ShareUrls.buildUnitPreviewUrl(unitId);
            case 12:
                return ShareUrls.buildUnitShareUnlockUrl(unitId);
        }
        return builder.toString();
    }

    public static String buildUnitPreviewUrl(String unitId) {
        UserInfoManager userInfo = UserInfoManager.getInstance();
        // The unit, user and baby ids are always included; a null value is printed as "null".
        return String.format(WebUrls.baseUrl + "/unit-preview.html?unitid=%s&uid=%s&bid=%s",
                unitId, userInfo.getUserId(), userInfo.getChosenBabyId());
    }

    /**
     * 构造一个Scheme的分享的预览地址
     */
    public static String buildAppLinkUrl(int mType, String mPid) {
        // Types 3, 9 and 12, and any other unmatched type, leave the builder empty and return "".
        StringBuilder builder = new StringBuilder();
        switch (mType) {
            case 0:
                builder.append("jlgl://forum").append("?pid=").append(mPid);
                break;
            case 1:
                builder.append("jlgl://audio").append("?rid=").append(mPid);
                break;
            case 2:
                builder.append("jlgl://video").append("?rid=").append(mPid);
                break;
            case 7:
            case 5:
                builder.append("jlgl://lesson").append("?id=").append(mPid);
                break;
            case 6:
                builder.append("jlgl://lesson").append("?id=").append(mPid);
                break;
            case 8:
                builder.append("jlgl://story").append("?id=").append(mPid);
                break;
        }
        return builder.toString();
    }

    public static String buildUnitShareUnlockUrl(String unitId) {
        String url = WebUrls.baseUrl;
        // An empty or null unitId returns only the base URL.
        if (!TextUtils.isEmpty(unitId)) {
            url = String.format(WebUrls.baseUrl + "/unit-shareunlock.html?unit_id=%s", unitId);
        }
        return url;
    }
}
