/*
 * Callbacks the unlock presenter uses to open the lesson and close the page.
 */
package com.alvetro.niuwa.module.story;

import com.alvetro.niuwa.common.base.BaseView;

public interface QualityStoryUnlockedActivityView extends BaseView {
    void reportStoryScanSuccess();
    void exit();
}
