/*
 * The list presenter offers a full refresh and load-more paging; its view gets a success or
 * failure callback for each, with the loaded OrderListTemplate on success.
 */
package com.alvetro.niuwa.module.order.contact;

import com.alvetro.niuwa.common.base.BaseView;
import com.alvetro.niuwa.logic.network.json.OrderListTemplate;

public interface OrderListContract {

    interface Presenter {

        void refreshNew();

        void loadMore();

        void requestQualityStoryLesson();

        void onCreate();
    }

    interface View extends BaseView {

        void onLoadMoreSuccess(OrderListTemplate mTemplate);

        void onLoadMoreFailed();

        void onRefreshNewSuccess(OrderListTemplate template);

        void onRefreshNewFailed();
    }
}
