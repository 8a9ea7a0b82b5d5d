package com.alvetro.niuwa.module.story;

import com.alvetro.niuwa.common.base.BasePresenter;
import com.alvetro.niuwa.common.util.RxUtils;
import com.alvetro.niuwa.logic.network.ApiClient;
import com.alvetro.niuwa.logic.network.json.QualityStoryLessonTemplete;

import rx.a.b.a_2;
import rx.i.b_2;
import rx.l;
import rx.schedulers.Schedulers;

/**
 * Presenter for the course list. A refresh and a load-more send the same request and differ only
 * in which callback handles the result.
 */
public class QualityStoryCourseFragmentPresenter extends BasePresenter<QualityStoryCourseFragmentUI> {

    private static final String TAG = QualityStoryCourseFragmentPresenter.class.getSimpleName();

    private b_2 mSubscriptions = new b_2();
    /**
     * Set when a load-more starts and cleared on both its success and failure paths. It is public
     * so callers can check whether a load-more is still pending.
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
     * isLoadMore picks the handler: true routes results to onLoadMoreSuccess or onLoadMoreFailed,
     * false to onRefreshNewSuccess or onRefreshNewFailed. Each request is added to mSubscriptions
     * so that onDestory can release it.
     */
    public void requestQualityStoryLesson(boolean isLoadMore) {
        mSubscriptions.a(ApiClient.getInstance().apiService().getQualityStoryLessons().d(Schedulers.io()).g(Schedulers.io()).a(a_2.a()).
                b(isLoadMore ? loadMoreSub() : refreshNewSub()));
    }

    private l loadMoreSub() {
        return new l() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // Cleared before the UI check, so the flag resets even when no UI is attached.
                isLoadingMore = false;
                if (getUi() != null) {
                    getUi().onLoadMoreFailed();
                }
            }

            @Override
            public void onNext(Object response) {
                QualityStoryLessonTemplete qualityStoryLessonTemplete = (QualityStoryLessonTemplete) response;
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

    private l refreshNewSub() {
        return new l() {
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
                // Unlike the load-more path, a null body is reported as a refresh failure instead
                // of being passed on.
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
     * Releases every request added to mSubscriptions. Call it from the owner's teardown.
     */
    public void onDestory() {
        RxUtils.unsubscribeSafely(mSubscriptions);
    }
}
