/*
 * Counts redirect failures for a preferred link and for fallback links, and sends one analytics
 * event of each kind once its counter reaches MAX_FAIL_COUNT. Callers raise a counter with the
 * increase methods, clear it with the reset methods, and call the matching report method, which
 * checks the threshold. The once-only flags are static and nothing here clears them, so each event
 * fires at most once per process, while the counters live on the single shared instance.
 */
package com.alvetro.niuwa.module.video.helper;

import com.alvetro.niuwa.logic.analytics.AnalyticsTracker;

import java.util.HashMap;
import java.util.Map;

/**
 * Helper class to report redirect/play fail events to analytics
 *
 */
public class VideoFailReportHelper {
    private static final String TAG = VideoFailReportHelper.class.getSimpleName();

    private static boolean video_redirect_fail_reported = false;
    private static boolean video_all_fall_back_redirect_fail_reported = false;


    private static final int MAX_FAIL_COUNT = 3;

    private static VideoFailReportHelper INSTANCE = new VideoFailReportHelper();

    private String allFailId;
    private String preferFailId;
    private int allFallbackFailCounter = 0;
    private int firstFailCounter = 0;

    private VideoFailReportHelper() {
    }

    public static VideoFailReportHelper getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new VideoFailReportHelper();
        }

        return INSTANCE;
    }

    /**
     * A failure is counted only when resId differs from the last one counted: failures on A, A, B
     * raise the counter by 2.
     */
    public void increaseAllFailCounter(String resId) {
        if (allFailId == null || !allFailId.equals(resId)) {
            allFallbackFailCounter ++;
            allFailId = resId;
        }
    }

    public void increaseFirstFailCounter(String resId) {
        if (preferFailId == null || !preferFailId.equals(resId)) {
            firstFailCounter ++;
            preferFailId = resId;
        }

    }

    /**
     * Resetting keeps preferFailId, so a following failure with that same id is not counted.
     */
    public void resetFirstFailCounter() {
        firstFailCounter = 0;
    }

    public void resetAllFailCounter() {
        allFallbackFailCounter = 0;
    }

    /**
     * After three distinct failing ids, the first call sends uri and rspCode; every later call
     * does nothing.
     */
    public void reportPreferedLinkRedirectFail(final String uri, final int rspCode) {
        if (!video_redirect_fail_reported) {
            if (firstFailCounter >= MAX_FAIL_COUNT) {
                video_redirect_fail_reported = true;

                Map<String, Object> property = new HashMap<String, Object>();
                property.put("URL", uri);
                property.put("rspCode", rspCode);
                AnalyticsTracker.getInstance().trackEvent("Watch Redirect Fail", property);
            }
        }
    }

    public void reportFallBackLinkRedirectFail(final String resid, final int rspCode) {
        if (!video_all_fall_back_redirect_fail_reported) {
            if (allFallbackFailCounter >= MAX_FAIL_COUNT) {
                video_all_fall_back_redirect_fail_reported = true;

                Map<String, Object> property = new HashMap<String, Object>();
                property.put("ID", resid);
                property.put("rspCode", rspCode);
                AnalyticsTracker.getInstance().trackEvent("Watch Video Fail", property);
            }
        }
    }
}
