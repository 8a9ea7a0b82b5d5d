/*
 * Callbacks that QualityCoursePresenter uses to report request results and push recommendation
 * data to the screen, plus access to the screen's error overlay.
 */
package com.alvetro.niuwa.module.qualitycourse;

import com.alvetro.niuwa.common.base.BaseView;
import com.alvetro.niuwa.common.widget.customview.SuperView;
import com.alvetro.niuwa.logic.network.json.CourseRecommendTemplate;

public interface QualityCourseView extends BaseView {
    /**
     * 请求错误
     */
    void requestFailed();

    /**
     * 请求成功
     */
    void requestSuccess();

    /**
     * 更新课程推荐列表
     */
    void updateRecommendListData(CourseRecommendTemplate recommendCourseTemplete);

    SuperView getSuperView();
}
