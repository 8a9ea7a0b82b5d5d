/*
 * Supplies the enroll-specific parts of a WeChat popup flow through the PopupAction interface:
 * identifiers, analytics events, a fallback when WeChat is missing, and two dialogs. The
 * constructor fixes the template id, scene id and the texts for the tips and wait dialogs.
 * setTrackingInfo adds the source and item id, which the click and success events read, and the
 * item id, which the dialog events read. Dialogs are built on whatever activity TopActivityHolder
 * reports as top, so they should be created while an activity is in front.
 */
package com.alvetro.niuwa.logic.popup;

import android.app.Activity;
import android.content.Intent;

import com.alvetro.niuwa.AppContext;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.logic.analytics.AnalyticsTracker;
import com.alvetro.niuwa.logic.screenshot.TopActivityHolder;
import com.alvetro.niuwa.logic.share.WebUrls;
import com.alvetro.niuwa.module.webview.InterwebLandscapeActivity;
import com.alvetro.niuwa.dialog.StandPopup;
import com.alvetro.niuwa.dialog.WechatConfirmDialog;

import java.util.HashMap;
import java.util.Map;

public class CourseEnrollAction implements PopupAction {

    private String source;
    private String itemId;
    private String templateId;
    private String sceneId;
    private String desc;
    private String waitDesc;

    public CourseEnrollAction(String mTempleteid, String mSceneid, String mDesc, String mWaitdesc) {
        templateId = mTempleteid;
        sceneId = mSceneid;
        desc = mDesc;
        waitDesc = mWaitdesc;
    }

    /**
     * Call this before the track methods and dialog factories. Until then source and itemId are
     * null and go into the event maps as null values, which HashMap accepts.
     */
    public void setTrackingInfo(String mSource, String mItemId) {
        this.source = mSource;
        this.itemId = mItemId;
    }

    @Override
    public String getTemplateId() {
        return templateId;
    }

    @Override
    public String getSceneId() {
        return sceneId;
    }

    @Override
    public void trackClick() {
        Map<String, Object> eventData = new HashMap<>();
        eventData.put("Source", source);
        eventData.put("Itemid", itemId);
        AnalyticsTracker.getInstance().trackEvent("Item Enroll Click", eventData);
    }

    @Override
    public void trackSuccess() {
        Map<String, Object> eventData = new HashMap<>();
        eventData.put("Source", source);
        eventData.put("Itemid", itemId);
        AnalyticsTracker.getInstance().trackEvent("Item Enroll Success", eventData);
    }

    @Override
    public void onWechatNotInstalled() {
        // Opens the enroll intro page in a landscape web activity instead of WeChat. The intent is
        // started from the application context, which is why FLAG_ACTIVITY_NEW_TASK is set.
        Intent intent = new Intent(AppContext.getContext(), InterwebLandscapeActivity.class);

        intent.putExtra("key_url", WebUrls.baseUrl + "enroll-intro.html");
        intent.putExtra("KEY_LANDSCAPE", true);
        intent.putExtra("KEY_SHOW_SUSPENSION_", true);
        intent.putExtra("HIDE SUSPENSION SHARE", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppContext.getContext().startActivity(intent);
        AnalyticsTracker.getInstance().trackEvent("Enroll Page");
    }

    @Override
    public StandPopup createTipsDialog() {
        // Each call builds a new dialog and logs a Tips Dialog event with Type Enroll, so two
        // calls log two events. The dialog is returned unshown for the caller to display.
        Activity currentActivity = TopActivityHolder.getInstance().getTopActivity();
        StandPopup mStandPopDialog = new StandPopup(currentActivity, R.layout.layout_pop_stand_small);
        mStandPopDialog.setShareImageResource(R.drawable.img_notice);
        mStandPopDialog.setContent(desc);
        mStandPopDialog.setShareButtonText("去微信查看");
        mStandPopDialog.setShareButtonIcon(R.drawable.icon_white_weixin);
        mStandPopDialog.setCancelableOutside(true);

        Map<String, Object> eventData = new HashMap<>();
        eventData.put("Type", "Enroll");
        eventData.put("Itemid", itemId);
        AnalyticsTracker.getInstance().trackEvent("Tips Dialog", eventData);

        return mStandPopDialog;
    }

    @Override
    public WechatConfirmDialog createWaitDialog() {
        Activity currentActivity = TopActivityHolder.getInstance().getTopActivity();
        // Follows the same pattern as createTipsDialog, but with the wait text and Type
        // EnrollAgain, so the two dialogs can be told apart under one event name.
        WechatConfirmDialog mConfirmWechatCoursePopDialog = new WechatConfirmDialog(currentActivity, R.layout.layout_confirmwechat_acquire_course_pop_small);
        mConfirmWechatCoursePopDialog.setImageResource(R.drawable.img_notice);
        mConfirmWechatCoursePopDialog.setDismissible(true);
        mConfirmWechatCoursePopDialog.setContent(waitDesc);

        Map<String, Object> eventData = new HashMap<>();
        eventData.put("Type", "EnrollAgain");
        eventData.put("Itemid", itemId);
        AnalyticsTracker.getInstance().trackEvent("Tips Dialog", eventData);

        return mConfirmWechatCoursePopDialog;
    }
}
