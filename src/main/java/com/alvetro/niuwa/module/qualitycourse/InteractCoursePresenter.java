/*
 * Loads pages of the interactive course list for the fragment. requestInteractCourse reads the
 * chosen baby id and the UI's category, and sends a request only when both the UI and the category
 * exist. It subscribes to getCourseDetail on the io scheduler and receives results on the Android
 * main thread. Load-more results go through loadMoreSub and all other results through
 * refreshNewSub, and each one forwards to the matching UI callback if a UI is still attached. All
 * subscriptions share one CompositeSubscription, which onDestory releases.
 */
package com.alvetro.niuwa.module.qualitycourse;

import com.alvetro.niuwa.common.base.BasePresenter;
import com.alvetro.niuwa.common.util.RxUtils;
import com.alvetro.niuwa.logic.login.UserInfoManager;
import com.alvetro.niuwa.logic.network.ApiClient;
import com.alvetro.niuwa.logic.network.json.CourseDetailTemplete;
import com.alvetro.niuwa.logic.network.json.CourseEntranceTemplete;

import java.util.ArrayList;

import rx.subscriptions.CompositeSubscription;
import rx.Subscriber;
import rx.Subscription;
import rx.schedulers.Schedulers;

/**
 * @brief 互动课课程列表加载
 */
public class InteractCoursePresenter extends BasePresenter<InteractCourseUI> {

    private static final String TAG = InteractCoursePresenter.class.getSimpleName();
    /**
     * Public so the fragment can skip scroll-triggered load-more requests while one is pending.
     * Both loadMoreSub callbacks set it back to false.
     */
    public boolean isLoadingMore = false;
    private CompositeSubscription mSubscriptions = new CompositeSubscription();

    private ArrayList<Object> mData = new ArrayList<>();

    public InteractCoursePresenter() {
        mSubscriptions = RxUtils.ensureSubscriber(mSubscriptions);
    }

    public void loadMore(int page, String channel) {
        isLoadingMore = true;
        requestInteractCourse(page, true, channel);
    }

    public void requestInteractCourse(int page, boolean isLoadMore, String channel) {
        String babyId = UserInfoManager.getInstance().getChosenBabyId();
        if (null != getUi()) {
            CourseEntranceTemplete.CourseCat cateCat = getUi().getCourseCat();
            if(null != cateCat) {
                // page is passed to the API as-is: 0 for a refresh, and the fragment's page + 1
                // for a load-more.
                mSubscriptions.add(ApiClient.getInstance().apiService().getCourseDetail(babyId, channel, page, cateCat.cat).subscribeOn(Schedulers.io())
                        .unsubscribeOn(Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(isLoadMore ? loadMoreSub() : refreshNewSub()));
            }
        }
    }

    /**
     * A new Subscriber is built for each request because RxJava 1 subscribers cannot be reused
     * once they have been unsubscribed.
     */
    private Subscriber loadMoreSub() {
        return new Subscriber<CourseDetailTemplete>() {
            @Override
            public void onCompleted() {

            }

            @Override public void onError(Throwable e) {

                isLoadingMore = false;
                if (null != getUi()) {
                    getUi().onLoadMoreFailed();
                }
            }

            @Override
            public void onNext(CourseDetailTemplete courseDetailTemplete) {

                isLoadingMore = false;
                if (null != getUi()) {
                    getUi().onLoadMoreSuccess(courseDetailTemplete);
                }
            }
        };
    }

    private Subscriber refreshNewSub() {
        return new Subscriber<CourseDetailTemplete>() {
            @Override
            public void onCompleted() {

            }

            @Override public void onError(Throwable e) {
                notifyRefreshFailed();
            }

            @Override
            public void onNext(CourseDetailTemplete courseEntranceTemplete) {
                // A null response is reported the same way as a network error.
                if (null != courseEntranceTemplete) {
                    mData.clear();
                    // The response's data.courses is read here before the UI check, so it must be
                    // present in any response that is not null.
                    mData.addAll(courseEntranceTemplete.data.courses);
                    if (null != getUi()) {
                        getUi().onRefreshNewSuccess(courseEntranceTemplete);
                    }
                } else {
                    notifyRefreshFailed();
                }
            }
        };
    }

    /**
     * A refresh always asks for page 0 and is delivered through refreshNewSub.
     */
    public void refreshNew(String channel) {
        requestInteractCourse(0, false, channel);
    }

    private void notifyRefreshFailed() {
        if (null != getUi()) {
            getUi().onRefreshNewFailed();
        }
    }


    public void onDestory() {
        // Unsubscribing the composite stops every pending request's callbacks.
        RxUtils.unsubscribeSafely((Subscription) mSubscriptions);
    }

}
