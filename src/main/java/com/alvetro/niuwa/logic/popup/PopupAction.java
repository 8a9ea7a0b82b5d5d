/*
 * Lists what a WeChat popup flow needs from each action: ids, tracking, a missing-WeChat fallback
 * and two dialogs.
 */
package com.alvetro.niuwa.logic.popup;

import com.alvetro.niuwa.dialog.StandPopup;
import com.alvetro.niuwa.dialog.WechatConfirmDialog;

public interface PopupAction {
    String getTemplateId();
    String getSceneId();
    void trackClick();
    void trackSuccess();
    void onWechatNotInstalled();
    StandPopup createTipsDialog();
    WechatConfirmDialog createWaitDialog();
}
