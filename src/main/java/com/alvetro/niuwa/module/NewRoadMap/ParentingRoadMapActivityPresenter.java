/*
 * Loads lesson roadmap data for the roadmap screen and reports the outcome to the attached
 * NewRoadMapUI. requestData runs the network call on the IO scheduler and delivers results on the
 * Android main thread. It adds the subscription to the presenter's subscription set.
 */
package com.alvetro.niuwa.module.NewRoadMap;

import com.alvetro.niuwa.common.base.BasePresenter;
import com.alvetro.niuwa.logic.network.ApiClient;
import com.alvetro.niuwa.logic.network.json.McTemplete;

import rx.android.schedulers.AndroidSchedulers;
import rx.Subscriber;
import rx.schedulers.Schedulers;

public class ParentingRoadMapActivityPresenter extends BasePresenter<NewRoadMapUI> {

    public static final String TAG = ParentingRoadMapActivityPresenter.class.getSimpleName();

    public void requestData(String bid, String type, String serverIv) {
        getSubscription().add(ApiClient.getInstance().apiService().fetchLessonRoadmap(bid, type, serverIv)
                .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The UI may be detached by the time the response arrives, so each
                        // callback checks getUi() before using it.
                        if (getUi() != null) {
                            getUi().onRequestError();
                        }
                    }

                    @Override
                    public void onNext(Object o) {
                        // The raw subscriber receives Object, so the cast assumes
                        // fetchLessonRoadmap emits McTemplete.
                        onTemplateReceived((McTemplete) o);
                    }

                    public void onTemplateReceived(McTemplete template) {
                        // A template without roadmap data produces no callback at all, neither
                        // success nor error.
                        if (template.hasRoadMapData()) {
                            if (getUi() != null) {
                                getUi().onRequestSuccess(template);
                            }
                        }
                    }
                }));

    }
}
