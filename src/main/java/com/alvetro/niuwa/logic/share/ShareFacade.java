/*
 * Static entry point for sharing. Every method forwards straight to the ShareManager singleton, so
 * callers never hold the manager themselves.
 */
package com.alvetro.niuwa.logic.share;

import android.content.Context;

import com.alvetro.niuwa.module.course.main.lisetners.ShareSuccessListener;

public class ShareFacade {

    /**
     * Forwards every argument unchanged; the manager always picks its checked handler for this
     * path.
     */
    public static void shareViral(final String title, final String mAbst, final String thmbUrl, final String mPid, final int mType, int viralType) {
        ShareManager.getInstance().shareViral(title, mAbst, thmbUrl, mPid, mType, viralType);
    }

    /**
     * 直接发送到某一个平台
     */
    public static void shareToPlatform(int paltform, final String title,
                                       final String mAbst, final String thmbUrl,
                                       final String mPid, final int mType,
                                       final String cat, final String age, Context context,
                                       String thmbUrl2, String pageUrl, String source) {
        // The Context argument is not forwarded, and unitId is sent as null, so unit-based share
        // URLs get no unit id from this path.
        ShareManager.getInstance().shareToPlatform(paltform, title, mAbst, thmbUrl, mPid, mType, cat, age, thmbUrl2, pageUrl, source, null);
    }

    /**
     * Same as shareToPlatform, but also forwards unitId for the unit preview and unit unlock share
     * types.
     */
    public static void shareToPlatformWithUnit(int paltform, final String title,
                                               final String mAbst, final String thmbUrl,
                                               final String mPid, final int mType,
                                               final String cat, final String age, Context context,
                                               String thmbUrl2, String pageUrl, String source,
                                               String unitId) {
        ShareManager.getInstance().shareToPlatform(paltform, title, mAbst, thmbUrl, mPid, mType, cat, age, thmbUrl2, pageUrl, source, unitId);
    }

    /**
     * Applies only to the handler created by the most recent share call. Call it after the share
     * method, because a listener set before any share, or after an unknown platform id, is
     * dropped.
     */
    public static void setShareSuccessListener(ShareSuccessListener listener) {
        ShareManager.getInstance().setShareSuccessListener(listener);
    }

}
