/*
 * Callbacks that show and dismiss the WeChat bind and unbind popups and the course and unit share
 * dialogs.
 */
package com.alvetro.niuwa.module.course.main.lisetners;

public interface ShareDialogListener {


    /*
     * 内部分享
     */
    void showWetChatUnBindDescPop(boolean hasCourseDone, boolean isIsRate);

    void showWetChatBindPop();

    void showCourseShareDialog();

    void showUnitShareDialog();

    void disMissWeChatBindPop();

    void disMissUnBindWetChatDescPop();
}
