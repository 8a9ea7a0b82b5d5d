/*
 * Fetches course data from ApiClient on an IO thread and delivers the results on the Android main
 * thread to the attached QualityCourseView. requestServer loads the recommendation page. On
 * success it calls updateRecommendListData and then requestSuccess; on error it calls
 * requestFailed. requestHeaderIconData runs only when a view is attached and the user is logged
 * in, and it reports success or failure without passing its data on. Every request is added to the
 * shared mSubscriptions.
 */
package com.alvetro.niuwa.module.qualitycourse;

import com.alvetro.niuwa.common.base.BasePresenter;
import com.alvetro.niuwa.common.util.RxUtils;
import com.alvetro.niuwa.logic.login.UserInfoManager;
import com.alvetro.niuwa.logic.network.ApiClient;
import com.alvetro.niuwa.logic.network.json.CourseEntranceTemplete;
import com.alvetro.niuwa.logic.network.json.CourseRecommendTemplate;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * 精品课程presenter
 */
public class QualityCoursePresenter extends BasePresenter<QualityCourseView> {

    public static final String TAG = QualityCoursePresenter.class.getSimpleName();
    /**
     * Collects each request's subscription; every call adds another one, and earlier requests are
     * not cancelled first.
     */
    private CompositeSubscription mSubscriptions = new CompositeSubscription();

    public QualityCoursePresenter() {
        mSubscriptions = RxUtils.ensureSubscriber(mSubscriptions);
    }

    /**
     * 请求推荐课程数据
     */
    public void requestServer() {
        // Both the work and the unsubscription run on Schedulers.io(); results are observed on the
        // main thread so the callbacks can touch views.
        mSubscriptions.add(ApiClient.getInstance().apiService().getCourseRecommend()
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(loadRecommendCourseSubscriber()));
    }

    /**
     * 请求课程入口数据
     */
    public void requestHeaderIconData() {
        // Skipped entirely when no view is attached or the user is logged out, and in that case no
        // callback fires.
        if (getUi() != null && UserInfoManager.getInstance().isLoggedIn()) {
            mSubscriptions.add(ApiClient.getInstance().apiService().getCourseEntrance()
                    .subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<CourseEntranceTemplete>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            // Each callback checks getUi() again, because the view may have been
                            // detached by the time the response arrives.
                            if (getUi() != null) {
                                getUi().requestFailed();
                            }
                        }

                        @Override
                        public void onNext(CourseEntranceTemplete courseEntranceTemplete) {
                            handleHeaderIconSuccess(courseEntranceTemplete);
                        }

                        // Only signals success; the CourseEntranceTemplete itself is not used.
                        public void handleHeaderIconSuccess(CourseEntranceTemplete courseEntranceTemplete) {
                            if (getUi() != null) {
                                getUi().requestSuccess();
                            }
                        }
                    }));
        }
    }

    /**
     * 加载推荐课程
     */
    private Subscriber<CourseRecommendTemplate> loadRecommendCourseSubscriber() {
        return new Subscriber<CourseRecommendTemplate>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                if (getUi() != null) {
                    getUi().requestFailed();
                }
            }

            @Override
            public void onNext(CourseRecommendTemplate recommendCourseTemplete) {
                handleRecommendSuccess(recommendCourseTemplete);
            }

            // Data is applied before requestSuccess, so the list is already filled when it is made
            // visible; a null template still reaches requestSuccess.
            public void handleRecommendSuccess(CourseRecommendTemplate recommendCourseTemplete) {
                if (getUi() != null) {
                    getUi().updateRecommendListData(recommendCourseTemplete);
                }
                if (getUi() != null) {
                    getUi().requestSuccess();
                }
            }
        };
    }
}
