/*
 * Loads pages of interactive courses over the network and reports the outcome through
 * PurchasedGoodsFragmentUI. refreshNew asks for page 0 and loadMore asks for the given page. Both
 * go through requestInteractCourse, which runs the call on the io scheduler, delivers results on
 * the Android main thread and adds the subscription to a single composite. Each callback checks
 * that getUi() is not null before reporting. The fragment reads the public isLoadingMore flag to
 * avoid overlapping load-more requests, and onDestory unsubscribes the composite.
 */
package com.alvetro.niuwa.module.interact.course.purchased;

import com.alvetro.niuwa.common.base.BasePresenter;
import com.alvetro.niuwa.common.util.RxUtils;
import com.alvetro.niuwa.logic.network.ApiClient;
import com.alvetro.niuwa.logic.network.json.RecommendCourseTemplete;

import java.util.ArrayList;

import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.CompositeSubscription;
import rx.Subscriber;
import rx.Subscription;
import rx.schedulers.Schedulers;

public class PurchasedGoodsFragmentPresenter extends BasePresenter<PurchasedGoodsFragmentUI> {

    /**
     * Set by loadMore and cleared by both the success handler and the error handler of the
     * load-more subscriber.
     */
    public boolean isLoadingMore = false;
    private static final String TAG = PurchasedGoodsFragmentPresenter.class.getSimpleName();
    private CompositeSubscription mSubscriptions = new CompositeSubscription();
    /**
     * Holds the items of the last successful refresh, cleared and refilled on each one.
     */
    private ArrayList<Object> mData = new ArrayList<>();

    public PurchasedGoodsFragmentPresenter() {
        mSubscriptions = RxUtils.ensureSubscriber(mSubscriptions);
    }

    public void loadMore(int page) {
        isLoadingMore = true;
        requestInteractCourse(page, true);
    }

    /**
     * isLoadMore selects the subscriber, so results reach either the load-more callbacks or the
     * refresh callbacks.
     */
    public void requestInteractCourse(int page, boolean isLoadMore){
        mSubscriptions.add(ApiClient.getInstance().apiService().getInteractCourse(page)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(isLoadMore? loadMoreSub() : refreshNewSub()));
    }

    private Subscriber loadMoreSub() {
        return new Subscriber() {
            @Override
            public void onNext(Object o) {
                handleLoadMoreSuccess((RecommendCourseTemplete) o);
            }

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // The flag is cleared before the UI is notified, so a later scroll can request the
                // page again.
                isLoadingMore = false;
                if (getUi() != null) {
                    getUi().onLoadMoreFailed();
                }

            }

            public void handleLoadMoreSuccess(RecommendCourseTemplete coursePlayAuthentication) {
                isLoadingMore = false;
                if (getUi() != null) {
                    getUi().onLoadMoreSuccess(coursePlayAuthentication);
                }
            }
        };
    }

    private Subscriber refreshNewSub() {
        return new Subscriber() {
            @Override
            public void onNext(Object o) {
                handleRefreshNewSuccess((RecommendCourseTemplete) o);
            }

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                notifyRefreshFailed();
            }

            public void handleRefreshNewSuccess(RecommendCourseTemplete response) {
                // A null response or a response with null data is reported as a refresh failure
                // instead of a success.
                if (response != null && response.data != null) {
                    mData.clear();
                    mData.addAll(response.data);
                    if (getUi() != null) {
                        getUi().onRefreshNewSuccess(response);
                    }
                } else {
                    notifyRefreshFailed();
                }
            }
        };
    }

    public void refreshNew() {
        requestInteractCourse(0, false);
    }

    private void notifyRefreshFailed() {
        if (getUi() != null) {
            getUi().onRefreshNewFailed();
        }
    }

    public void onDestory() {
        // With RxJava, once the composite is unsubscribed, any request added to it later is
        // unsubscribed as soon as it is added.
        RxUtils.unsubscribeSafely((Subscription) mSubscriptions);
    }
}
