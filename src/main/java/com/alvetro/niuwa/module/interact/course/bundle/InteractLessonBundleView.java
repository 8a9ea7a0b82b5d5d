/*
 * Callbacks the presenter uses to deliver a bundle response or report a failed request.
 */
package com.alvetro.niuwa.module.interact.course.bundle;

import com.alvetro.niuwa.common.base.BaseView;
import com.alvetro.niuwa.logic.network.json.InteractLessonBundleTemplete;

public interface InteractLessonBundleView extends BaseView {
    void onRequestSuccess(InteractLessonBundleTemplete templete);
    void showErrorView();
}
