/*
 * Implements PopupAction for a WeChat follow popup with fixed texts and no analytics: both track
 * methods are empty and neither dialog logs an event. The constructor takes the template and scene
 * ids that the getters return, and setTrackingInfo only stores source and item id. Both dialogs
 * use the single-argument constructors, so their layouts are the dialog classes' own defaults.
 * Both are built on the activity TopActivityHolder reports as top.
 */
package com.alvetro.niuwa.logic.popup;

import android.app.Activity;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.logic.screenshot.TopActivityHolder;
import com.alvetro.niuwa.services.SystemMsgService;
import com.alvetro.niuwa.dialog.StandPopup;
import com.alvetro.niuwa.dialog.WechatConfirmDialog;

public class WechatFollowAction implements PopupAction {

    private String source;
    private String itemId;
    private String templateId;
    private String sceneId;

    public WechatFollowAction(String templeteid, String sceneid) {
        templateId = templeteid;
        sceneId = sceneid;
    }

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

    }

    @Override
    public void trackSuccess() {

    }

    @Override
    public void onWechatNotInstalled() {
        // Without WeChat this action only shows a message asking the user to install it, unlike
        // the enroll action, which opens a web page.
        SystemMsgService.show("您还没安装微信，安装后才能领取！");
    }

    @Override
    public StandPopup createTipsDialog() {
        Activity currentActivity = TopActivityHolder.getInstance().getTopActivity();
        StandPopup mStandPopDialog = new StandPopup(currentActivity);
        mStandPopDialog.setShareImageResource(R.drawable.pop_ref);
        mStandPopDialog.setContent("请注意查看微信服务通知，耐心等候！");
        mStandPopDialog.setShareButtonText("跳转至微信");
        mStandPopDialog.setCancelableOutside(true);
        return mStandPopDialog;
    }

    @Override
    public WechatConfirmDialog createWaitDialog() {
        Activity currentActivity = TopActivityHolder.getInstance().getTopActivity();
        WechatConfirmDialog mConfirmWechatCoursePopDialog = new WechatConfirmDialog(currentActivity);
        mConfirmWechatCoursePopDialog.setImageResource(R.drawable.pop_ref);
        mConfirmWechatCoursePopDialog.setDismissible(true);
        mConfirmWechatCoursePopDialog.setContent("还没有收到微信服务通知?\n可能会有部分延迟，请您耐心等待哟");
        return mConfirmWechatCoursePopDialog;
    }
}
