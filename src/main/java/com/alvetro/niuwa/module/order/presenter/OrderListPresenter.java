/*
 * Pages through the order list and keeps the paging state for its view. onCreate listens on the
 * RxBus for StatusEvent, and event type 4121 triggers a refresh. refreshNew asks for page 0
 * through the refresh subscriber, which resets page to 0 on success. loadMore asks for page + 1
 * through the load-more subscriber, which advances page only when data arrives, and isLoadingMore
 * keeps two load-more calls from overlapping. Every request runs on an IO thread, and its result
 * is delivered on the main thread. requestQualityStoryLesson separately stores lesson data, and
 * getQualityLessonUrl reads the first lesson's URL from it.
 */
package com.alvetro.niuwa.module.order.presenter;

import com.alvetro.niuwa.common.base.BasePresenter;
import com.alvetro.niuwa.logic.bus.RxBus;
import com.alvetro.niuwa.logic.bus.event.StatusEvent;
import com.alvetro.niuwa.logic.network.ApiClient;
import com.alvetro.niuwa.logic.network.json.OrderListTemplate;
import com.alvetro.niuwa.logic.network.json.QualityStoryLessonTemplete;
import com.alvetro.niuwa.module.order.contact.OrderListContract;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.Subscriber;
import rx.schedulers.Schedulers;

public class OrderListPresenter extends BasePresenter<OrderListContract.View> implements OrderListContract.Presenter{
    private static final String TAG = OrderListPresenter.class.getSimpleName();

    /**
     * Holds the index of the last page that loaded. After a refresh it is 0, so loadMore asks for
     * 1, and success moves it to 1. If page 1 fails, page stays 0 and the next loadMore asks for
     * page 1 again.
     */
    private int page;
    /**
     * Set in loadMore and cleared in both onError and onNext of the load-more subscriber, so
     * exactly one load-more request is in flight at a time.
     */
    private boolean isLoadingMore;
    private QualityStoryLessonTemplete.Data mQslData;

    @Override
    public void onCreate() {
        getSubscription().add(RxBus.getInstance().toObservable(StatusEvent.class).subscribe(new Action1<StatusEvent>() {
            @Override
            public void call(StatusEvent storyEvent) {
                handleStatusEvent(storyEvent);
            }

            private void handleStatusEvent(StatusEvent storyEvent) {
                // Only event type 4121 does anything, and every other status event is ignored.
                switch (storyEvent.eventType){
                    // order list refresh request
                    case 4121:
                        refreshNew();
                        break;
                }
            }
        }));
    }



    @Override
    public void refreshNew() {
        // A refresh does not check or reset isLoadingMore, so a refresh and a load-more can be in
        // flight together.
        requestOrderList(0, false);
    }

    @Override
    public void loadMore() {
        if(!isLoadingMore) {
            isLoadingMore = true;
            requestOrderList(page + 1, true);
        }
    }

    /**
     * The page parameter shadows the field, and the loadMore flag picks which subscriber handles
     * the response.
     */
    public void requestOrderList(int page, boolean loadMore) {
        getSubscription().add(ApiClient.getInstance().apiService().getOrderList(page).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(loadMore ? loadMoreSub() : refreshNewSub()));
    }

    private Subscriber loadMoreSub() {
        return new Subscriber<OrderListTemplate>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                isLoadingMore = false;
                if (getUi() != null) {
                    getUi().onLoadMoreFailed();
                }
            }

            @Override
            public void onNext(OrderListTemplate orderListTemplate) {
                handleOrderList(orderListTemplate);
            }

            private void handleOrderList(OrderListTemplate orderListTemplate) {
                // Cleared before the data check. A response with no data still unlocks the next
                // loadMore, but it notifies no callback and leaves page unchanged.
                isLoadingMore = false;
                if (orderListTemplate != null && orderListTemplate.getData() != null) {
                    if (getUi() != null) {
                        getUi().onLoadMoreSuccess(orderListTemplate);
                    }
                    // Advanced only after a response with data, so a failed or empty load retries
                    // the same page next time.
                    page++;
                }
            }
        };
    }

    private Subscriber refreshNewSub() {
        return new Subscriber<OrderListTemplate>() {

            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                notifyRefreshFailed();
            }

            @Override
            public void onNext(OrderListTemplate orderListTemplate) {
                handleOrderList(orderListTemplate);
            }

            private void handleOrderList(OrderListTemplate orderListTemplate) {
                if(orderListTemplate == null || orderListTemplate.getData() == null) {
                    notifyRefreshFailed();
                }else{
                    if (getUi() != null) {
                        getUi().onRefreshNewSuccess(orderListTemplate);
                    }
                    // Reset to 0 because the list now shows only the first page again.
                    page = 0;
                }
            }
        };
    }

    private void notifyRefreshFailed(){
        if(getUi() != null){
            getUi().onRefreshNewFailed();
        }
    }


    @Override
    public void requestQualityStoryLesson() {
        getSubscription().add(ApiClient.getInstance().apiService().fetchStoryLessonEntry().subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(refreshStoryLesson()));
    }

    private Subscriber refreshStoryLesson()  {
        return new Subscriber<QualityStoryLessonTemplete>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                // A lesson request error reports onRefreshNewFailed, the same view callback a
                // failed list refresh uses.
                notifyRefreshFailed();
            }

            @Override
            public void onNext(QualityStoryLessonTemplete qualityStoryLessonTemplete) {
                handleLesson(qualityStoryLessonTemplete);
            }

            private void handleLesson(QualityStoryLessonTemplete qualityStoryLessonTemplete) {
                if(qualityStoryLessonTemplete != null) {
                    // Replaced on each response, and a response with null data clears the stored
                    // lessons.
                    mQslData = qualityStoryLessonTemplete.data;
                }
            }
        };
    }

    public String getQualityLessonUrl(){
        // Returns the burl of the first lesson, or null when there is no data, no lesson list, or
        // an empty list.
        return mQslData != null && mQslData.lessons != null && mQslData.lessons.size() > 0 ? mQslData.lessons.get(0).burl : null;
    }
}
