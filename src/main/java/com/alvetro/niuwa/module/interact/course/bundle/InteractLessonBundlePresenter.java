/*
 * Fetches bundle data for an id and hands it to the attached view. The request runs on the io
 * scheduler and results arrive on the main thread; errors show the error view, and a response
 * reaches onRequestSuccess only when it has both data and detail, otherwise nothing is shown.
 */
package com.alvetro.niuwa.module.interact.course.bundle;

import com.alvetro.niuwa.common.base.BasePresenter;
import com.alvetro.niuwa.common.util.RxUtils;
import com.alvetro.niuwa.logic.network.ApiClient;
import com.alvetro.niuwa.logic.network.json.InteractLessonBundleTemplete;

import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.CompositeSubscription;
import rx.Subscriber;
import rx.schedulers.Schedulers;

public class InteractLessonBundlePresenter extends BasePresenter<InteractLessonBundleView> {
    public static String TAG = InteractLessonBundlePresenter.class. getSimpleName();
    private CompositeSubscription mSubscriptions = new CompositeSubscription();
    public InteractLessonBundlePresenter() {
        mSubscriptions = RxUtils.ensureSubscriber(mSubscriptions);
    }

    /**
     * Each call adds a new subscription without cancelling earlier ones, so overlapping calls each
     * deliver their own result.
     */
    public void requestBundleData(String id) {
        mSubscriptions.add(ApiClient.getInstance().apiService().getInteractLessonBundle(id)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // getUi may be null when no view is attached, in which case the result is
                        // dropped.
                        if (getUi() != null) {
                            getUi().showErrorView();
                        }
                    }

                    @Override
                    public void onNext(Object templete) {
                        handleBundleTemplete((InteractLessonBundleTemplete) templete);
                    }

                    public void handleBundleTemplete(InteractLessonBundleTemplete templete) {
                        if (templete.hasData() && templete.hasDetail()) {
                            if (getUi() != null) {
                                getUi().onRequestSuccess(templete);
                            }
                        }
                    }
                }));
    }
}
