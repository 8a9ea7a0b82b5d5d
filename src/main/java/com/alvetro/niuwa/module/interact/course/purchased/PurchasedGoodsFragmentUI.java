/*
 * Callbacks the presenter uses to report refresh and load-more outcomes to the fragment. Success
 * callbacks pass the parsed response, while failure callbacks pass nothing.
 */
package com.alvetro.niuwa.module.interact.course.purchased;

import com.alvetro.niuwa.common.base.BaseView;
import com.alvetro.niuwa.logic.network.json.RecommendCourseTemplete;

public interface PurchasedGoodsFragmentUI extends BaseView {

    public void onRefreshNewSuccess(RecommendCourseTemplete recommendCourseTemplete);

    public void onRefreshNewFailed();

    public void onLoadMoreSuccess(RecommendCourseTemplete recommendCourseTemplete);

    public void onLoadMoreFailed();
}
