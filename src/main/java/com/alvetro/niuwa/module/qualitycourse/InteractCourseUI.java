/*
 * Callbacks the presenter uses to return refresh and load-more results to the view, plus
 * getCourseCat, which supplies the category every request needs.
 */
package com.alvetro.niuwa.module.qualitycourse;

import com.alvetro.niuwa.common.base.BaseView;
import com.alvetro.niuwa.logic.network.json.CourseDetailTemplete;
import com.alvetro.niuwa.logic.network.json.CourseEntranceTemplete;

public interface InteractCourseUI extends BaseView {
    void onRefreshNewSuccess(CourseDetailTemplete courseDetailTemplete);
    void onRefreshNewFailed();
    void onLoadMoreSuccess(CourseDetailTemplete courseDetailTemplete);
    void onLoadMoreFailed();
    CourseEntranceTemplete.CourseCat getCourseCat();
}
