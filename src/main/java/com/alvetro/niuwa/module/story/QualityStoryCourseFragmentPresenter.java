/*
 * Loads the story lesson list for the course fragment and reports the result to a
 * QualityStoryCourseFragmentUI. Refresh and load-more both send the same fetchStoryLessonEntry
 * request, run it on the io scheduler and deliver on the Android main thread. Only the subscriber
 * differs, and the isLoadMore flag chooses it. Each request subscription is kept in mSubscriptions
 * so onDestory can release them together.
 */
package com.alvetro.niuwa.module.story;

import com.alvetro.niuwa.common.base.BasePresenter;
import com.alvetro.niuwa.common.util.RxUtils;
import com.alvetro.niuwa.logic.network.ApiClient;
import com.alvetro.niuwa.logic.network.json.QualityStoryLessonTemplete;

import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.CompositeSubscription;
import rx.Subscriber;
import rx.schedulers.Schedulers;

public class QualityStoryCourseFragmentPresenter extends BasePresenter<QualityStoryCourseFragmentUI> {

    private static final String TAG = QualityStoryCourseFragmentPresenter.class.getSimpleName();

    private CompositeSubscription mSubscriptions = new CompositeSubscription();
    /**
     * True from loadMore until the load-more subscriber gets onNext or onError; refresh requests
     * leave it unchanged.
     */
    public boolean isLoadingMore = false;

    public QualityStoryCourseFragmentPresenter() {
        mSubscriptions = RxUtils.ensureSubscriber(mSubscriptions);
    }

    public void loadMore() {
        isLoadingMore = true;
        requestQualityStoryLesson(true);
    }

    /**
     * isLoadMore true sends the response to loadMoreSub and false sends it to refreshNewSub;
     * calling this directly with true does not set isLoadingMore.
     */
    public void requestQualityStoryLesson(boolean isLoadMore) {
        mSubscriptions.add(ApiClient.getInstance().apiService().fetchStoryLessonEntry().subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).
                subscribe(isLoadMore ? loadMoreSub() : refreshNewSub()));
    }

    private Subscriber loadMoreSub() {
        return new Subscriber() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // The flag is cleared before the UI check, so it resets even when no UI is
                // attached any more.
                isLoadingMore = false;
                if (getUi() != null) {
                    getUi().onLoadMoreFailed();
                }
            }

            @Override
            public void onNext(Object response) {
                QualityStoryLessonTemplete qualityStoryLessonTemplete = (QualityStoryLessonTemplete) response;
                // Unlike the refresh path, a null template is passed straight to
                // onLoadMoreSuccess.
                handleLoadMore(qualityStoryLessonTemplete);
            }

            public void handleLoadMore(QualityStoryLessonTemplete qualityStoryLessonTemplete) {
                isLoadingMore = false;
                if (getUi() != null) {
                    getUi().onLoadMoreSuccess(qualityStoryLessonTemplete);
                }
            }
        };
    }

    private Subscriber refreshNewSub() {
        return new Subscriber() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                notifyRefreshFailed();
            }

            @Override
            public void onNext(Object response) {
                QualityStoryLessonTemplete qualityStoryLessonTemplete = (QualityStoryLessonTemplete) response;
                handleRefreshNew(qualityStoryLessonTemplete);
            }

            public void handleRefreshNew(QualityStoryLessonTemplete qualityStoryLessonTemplete) {
                // A null template counts as a failed refresh, the same as a network error.
                if (qualityStoryLessonTemplete != null) {
                    if (getUi() != null) {
                        getUi().onRefreshNewSuccess(qualityStoryLessonTemplete);
                    }
                } else {
                    notifyRefreshFailed();
                }

            }
        };
    }

    public void refreshNew() {
        requestQualityStoryLesson(false);
    }

    private void notifyRefreshFailed() {
        if (getUi() != null) {
            getUi().onRefreshNewFailed();
        }
    }

    /**
     * Passes every request subscription collected in mSubscriptions to RxUtils.unsubscribeSafely;
     * call this when the owning screen is destroyed.
     */
    public void onDestory() {
        RxUtils.unsubscribeSafely(mSubscriptions);
    }
}
