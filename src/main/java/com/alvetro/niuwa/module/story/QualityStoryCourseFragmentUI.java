/*
 * Callbacks the course presenter uses to report refresh and load-more results; the success
 * callbacks carry the fetched lesson template.
 */
package com.alvetro.niuwa.module.story;

import com.alvetro.niuwa.common.base.BaseView;
import com.alvetro.niuwa.logic.network.json.QualityStoryLessonTemplete;

public interface QualityStoryCourseFragmentUI extends BaseView {

    public void onLoadMoreSuccess(QualityStoryLessonTemplete qualityStoryLessonTemplete);

    public void onLoadMoreFailed();

    public void onRefreshNewSuccess(QualityStoryLessonTemplete qualityStoryLessonTemplete);

    public void onRefreshNewFailed();

    public void refreshTopBarTitle(String title);

}
