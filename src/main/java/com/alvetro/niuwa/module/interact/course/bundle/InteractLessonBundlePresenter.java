package com.alvetro.niuwa.module.interact.course.bundle;

import com.alvetro.niuwa.common.base.BasePresenter;
import com.alvetro.niuwa.common.util.RxUtils;
import com.alvetro.niuwa.logic.network.ApiClient;
import com.alvetro.niuwa.logic.network.json.InteractLessonBundleTemplete;

import rx.a.b.a_2;
import rx.i.b_2;
import rx.l;
import rx.schedulers.Schedulers;

/**
 * Loads bundle data for the view. Every request adds a subscription to mSubscriptions.
 */
public class InteractLessonBundlePresenter extends BasePresenter<InteractLessonBundleView> {
    public static String TAG = InteractLessonBundlePresenter.class. getSimpleName();
    private b_2 mSubscriptions = new b_2();
    public InteractLessonBundlePresenter() {
        mSubscriptions = RxUtils.ensureSubscriber(mSubscriptions);
    }

    public void requestBundleData(String id) {
        // The network call is subscribed on Schedulers.io().
        mSubscriptions.a(ApiClient.getInstance().apiService().getInteractLessonBundle(id)
                .d(Schedulers.io())
                .g(Schedulers.io())
                .a(a_2.a())
                .b(new l() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // getUi() is null once the view is detached; results arriving after that
                        // are dropped.
                        if (getUi() != null) {
                            getUi().showErrorView();
                        }
                    }

                    @Override
                    public void onNext(Object templete) {
                        handleBundleTemplete((InteractLessonBundleTemplete) templete);
                    }

                    public void handleBundleTemplete(InteractLessonBundleTemplete templete) {
                        // Responses lacking data or detail are dropped with no error view, so the
                        // screen keeps its previous state.
                        if (templete.hasData() && templete.hasDetail()) {
                            if (getUi() != null) {
                                getUi().onRequestSuccess(templete);
                            }
                        }
                    }
                }));
    }
}
