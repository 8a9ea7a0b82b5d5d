/*
 * Loads the study-course data for the chosen baby and moves the screen between loading, error and
 * content states through the view's SuperView. request and refresh both fetch the course on an io
 * thread and deliver on the main thread; they differ only in the success callbacks they fire.
 * switchAge posts an age change and then reloads with request(true). Requests live in the view's
 * CompositeSubscription, and the error page's refresh button loops back into refresh.
 */
package com.alvetro.niuwa.module.babyintiation;

import android.text.TextUtils;

import com.alvetro.niuwa.common.widget.customview.OnErrorClickListener;
import com.alvetro.niuwa.logic.login.UserInfoManager;
import com.alvetro.niuwa.logic.network.ApiClient;
import com.alvetro.niuwa.logic.network.JsonHelper;
import com.alvetro.niuwa.logic.network.body.JsonRequestBodies;
import com.alvetro.niuwa.logic.network.json.BabyIntiationTemplete;
import com.alvetro.niuwa.logic.network.json.PostResult;
import com.alvetro.niuwa.logic.network.json.SwithAgeEntity;

import okhttp3.RequestBody;

import rx.android.schedulers.AndroidSchedulers;
import rx.Subscriber;
import rx.schedulers.Schedulers;

public class StudyCoursePresenter {
    private static final String TAG = StudyCoursePresenter.class.getSimpleName();
    /**
     * Supplies both the SuperView for state changes and the subscription container, so it is
     * dereferenced by every method that does work.
     */
    private StudyCourseUi mUi;

    public StudyCoursePresenter(StudyCourseUi view) {
        mUi = view;
    }

    private void showErrorView() {
        mUi.getSuperView().showError();
        // Installs a new listener each time the error page shows; its refresh button reruns
        // refresh, and its back button does nothing.
        mUi.getSuperView().setOnErrorClickListener(new OnErrorClickListener() {
            @Override
            public void onRefreshButtonClick() {
                refresh();
            }

            @Override
            public void onErrorPageBackBtnClick() {
            }

        });
    }

    private void dismisiiLoadingView() {
        // Hides every SuperView state, which ends loading before the content callbacks run.
        mUi.getSuperView().hideAll();
    }

    public void onResume() {

    }

    /**
     * Loading is shown before the baby check. With no chosen baby, no request is made and the
     * error state replaces the loading one.
     */
    public void request(final boolean forceSelection) {
        showLoadingView();
        final String bid = UserInfoManager.getInstance().getChosenBabyId();
        if (TextUtils.isEmpty(bid)) {
            showErrorView();
            mUi.onError();
            return;
        }

        mUi.getSubscriptions().add(ApiClient.getInstance()
                .apiService()
                .getBabyCourse(bid)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Object>() {
                    @Override
                    public void onCompleted() {

                    }

                    // On failure the error page is shown before the view's onError runs, the
                    // opposite order from refresh.
                    @Override
                    public void onError(Throwable e) {
                        showErrorView();
                        mUi.onError();
                    }

                    @Override
                    public void onNext(Object o) {
                        handleCourseData((BabyIntiationTemplete) o);
                    }

                    // A null response or null data field dismisses loading but fires no callback;
                    // forceSelection is passed to onSuccess unchanged.
                    public void handleCourseData(BabyIntiationTemplete data) {
                        dismisiiLoadingView();
                        if (data == null) {
                            return;
                        }
                        BabyIntiationTemplete.Data dataBean = data.data;
                        if (null == data.data) {
                            return;
                        }
                        mUi.onSuccess(dataBean, forceSelection);
                    }

                }));
    }

    private void showLoadingView() {
        mUi.getSuperView().showLoading();
    }

    public void onRefresh() {
        refresh();
    }

    /**
     * Does the same fetch as request, but on success calls refreshSuccess and then
     * onRefreshCompleted; with no baby, the view's onError runs before the error page shows.
     */
    private void refresh() {
        showLoadingView();
        String babyId = UserInfoManager.getInstance().getChosenBabyId();
        if (TextUtils.isEmpty(babyId)) {
            mUi.onError();
            showErrorView();
            return;
        }

        mUi.getSubscriptions().add(ApiClient.getInstance()
                .apiService()
                .getBabyCourse(babyId)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Object>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        mUi.onError();
                        showErrorView();
                    }

                    @Override
                    public void onNext(Object o) {
                        handleRefreshData((BabyIntiationTemplete) o);
                    }

                    public void handleRefreshData(BabyIntiationTemplete data) {
                        dismisiiLoadingView();
                        if (data == null) {
                            return;
                        }

                        BabyIntiationTemplete.Data dataBean = data.data;
                        if (null == data.data) {
                            return;
                        }
                        mUi.refreshSuccess(dataBean);
                        mUi.onRefreshCompleted();
                    }

                }));
    }

    /**
     * Unlike request, a missing baby returns before loading is shown, so the screen stays as it
     * was.
     */
    public void switchAge(String age) {
        String bid = UserInfoManager.getInstance().getChosenBabyId();
        if (TextUtils.isEmpty(bid)) {
            return;
        }
        showLoadingView();
        // The body pairs the baby id with the requested age, serialised to JSON through
        // SwithAgeEntity.
        String postData = JsonHelper.toJson(new SwithAgeEntity(bid, age));
        RequestBody requestBody = JsonRequestBodies.toJsonBody(postData);

        mUi.getSubscriptions().add(ApiClient.getInstance()
                .apiService().switchAge(requestBody)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Object>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        mUi.onError();
                        showErrorView();
                    }

                    @Override
                    public void onNext(Object o) {
                        handlePostResult((PostResult) o);
                    }

                    // The post result is not checked: any response hides loading and reloads with
                    // forceSelection true, which shows loading again.
                    public void handlePostResult(PostResult postResult) {
                        dismisiiLoadingView();
                        StudyCoursePresenter.this.request(true);
                    }

                }));
    }
}
