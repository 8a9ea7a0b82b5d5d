/*
 * Asks the API for one level's lesson road map and hands either the result or the failure to the
 * attached NewRoadMapUI.
 */
package com.alvetro.niuwa.module.NewRoadMap;

import com.alvetro.niuwa.common.base.BasePresenter;
import com.alvetro.niuwa.logic.network.ApiClient;
import com.alvetro.niuwa.logic.network.json.McTemplete;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Loads the lesson road map of one level for the roadmap screen.
 */
public class NewRoadMapActivityPresenter extends BasePresenter<NewRoadMapUI> {

    /**
     * The template goes to the UI as it comes; the screen shapes it (BabyRoadmapActivity builds the
     * road map from the units). Nothing is delivered once the UI is gone.
     */
    public void requestData(String bid, String type, String serverLv) {
        // The call runs, and is unsubscribed, on the io scheduler. Callbacks arrive on the main
        // thread so the UI may touch views. The subscription is kept in the presenter's
        // subscription group.
        getSubscription().add(ApiClient.getInstance().apiService().fetchLessonRoadmap(bid, type, serverLv)
                .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<McTemplete>() {
                    // Nothing is done at completion; the result already went out in onNext.
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Any network or parsing error ends in onRequestError, and the UI gets no
                        // details.
                        if (getUi() != null) {
                            getUi().onRequestError();
                        }
                    }

                    @Override
                    public void onNext(McTemplete template) {
                        if (getUi() != null) {
                            getUi().onRequestSuccess(template);
                        }
                    }
                }));
    }
}
