/*
 * Fetches pages of purchased story lessons and reports them to the attached UI. refreshNew asks
 * for page 0 and loadMore for page + 1. Each request runs on the io scheduler, delivers on the
 * main thread, and is added to one CompositeSubscription that onDestory unsubscribes. The page
 * counter moves only on success, so a failed page is requested again next time.
 */
package com.alvetro.niuwa.module.interact.course.purchased;

import com.alvetro.niuwa.common.base.BasePresenter;
import com.alvetro.niuwa.common.util.RxUtils;
import com.alvetro.niuwa.logic.network.ApiClient;
import com.alvetro.niuwa.logic.network.json.QualityStoryLessonTemplete;
import com.alvetro.niuwa.module.story.QualityStoryCourseFragmentUI;

import rx.android.schedulers.AndroidSchedulers;
import rx.Subscriber;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Presenter for refresh and load more
 */
public class PurchasedStoryGoodsPresenter extends BasePresenter<QualityStoryCourseFragmentUI> {
    private static final String TAG = PurchasedGoodsFragmentPresenter.class.getSimpleName();
    private CompositeSubscription mSubscriptions = new CompositeSubscription();

    /**
     * Read by the fragment before it calls loadMore. It is set true when a load starts and cleared
     * when that load's result or error arrives.
     */
    public boolean isLoadingMore = false;
    private int page = 0;

    public PurchasedStoryGoodsPresenter() {
        mSubscriptions = RxUtils.ensureSubscriber(mSubscriptions);
    }

    public void loadMore() {
        isLoadingMore = true;
        requestInteractCourse(page + 1, true);
    }

    public void refreshNew() {
        requestInteractCourse(0, false);
    }

    /**
     * has_more only selects which subscriber handles the response; the request itself sends just
     * the page and the fixed category string.
     */
    public void requestInteractCourse(int page, boolean has_more) {
        mSubscriptions.add(ApiClient.getInstance().apiService()
                .getPurchasedStoryLessons(page, "storylesson")
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(has_more ? loadMoreSub() : refreshNewSub()));
    }

    private Subscriber refreshNewSub() {
        return new Subscriber() {
            @Override
            public void onNext(Object o) {
                QualityStoryLessonTemplete recommendCourseTemplete = (QualityStoryLessonTemplete) o;
                // A response without data counts as a failure, the same as a network error.
                if (recommendCourseTemplete != null && recommendCourseTemplete.data != null) {
                    if (getUi() != null) {
                        getUi().onRefreshNewSuccess(recommendCourseTemplete);
                    }
                    // Resetting to 0 makes the next loadMore ask for page 1. For example, after
                    // two successful load-mores page is 2, and a refresh brings it back to 0.
                    page = 0;
                } else {
                    notifyRefreshFailed();
                }
            }

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                notifyRefreshFailed();
            }
        };
    }

    private Subscriber loadMoreSub() {
        return new Subscriber() {
            @Override
            public void onNext(Object o) {
                QualityStoryLessonTemplete recommendCourseTemplete = (QualityStoryLessonTemplete) o;
                isLoadingMore = false;
                // A null response only clears isLoadingMore and leaves page unchanged, with no
                // callback to the UI.
                if (recommendCourseTemplete != null) {
                    if (getUi() != null) {
                        getUi().onLoadMoreSuccess(recommendCourseTemplete);
                    }
                    page++;
                }
            }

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
        };
    }

    private void notifyRefreshFailed() {
        if (getUi() != null) {
            getUi().onRefreshNewFailed();
        }
    }

    public void onDestory() {
        RxUtils.unsubscribeSafely(mSubscriptions);
    }
}
