/*
 * Presenter for the lesson detail activity, with no behavior of its own.
 */
package com.alvetro.niuwa.module.interact.course.detail;

import com.alvetro.niuwa.common.base.BasePresenter;

public class InteractLessonDetailPresenter extends BasePresenter<InteractLessonDetailUI> {
}
