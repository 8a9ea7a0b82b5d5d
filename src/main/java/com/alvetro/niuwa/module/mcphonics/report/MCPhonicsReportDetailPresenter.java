/*
 * Fetches the lesson report detail for a bid, type and lv from the API and hands the list in the
 * response's data field to the attached UI. The request runs on an IO thread and the result is
 * delivered on the Android main thread, so showData can update views. The subscription is added to
 * the presenter's subscription holder. Nothing reaches the UI unless both the response and its
 * data are non-null.
 */
package com.alvetro.niuwa.module.mcphonics.report;

import com.alvetro.niuwa.common.base.BasePresenter;
import com.alvetro.niuwa.logic.network.ApiClient;
import com.alvetro.niuwa.logic.network.json.LessonReportDetailTemplate;

import rx.android.schedulers.AndroidSchedulers;
import rx.Subscriber;
import rx.schedulers.Schedulers;

public class MCPhonicsReportDetailPresenter extends BasePresenter<MCPhonicsReportDetailUi> {

    /**
     * 请求学习详情
     */
    public void requestServer(String bid, String type, String lv) {
        getSubscription().add(ApiClient.getInstance().apiService()
                .fetchLessonReportDetail(bid, type, lv)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Object o) {
                        // The subscriber is raw, so each emitted item is cast here to the detail
                        // template before it is used.
                        LessonReportDetailTemplate template = (LessonReportDetailTemplate) o;
                        handleReport(template);
                    }

                    public void handleReport(LessonReportDetailTemplate template) {
                        if (template != null) {
                            if (template.data != null) {
                                getUi().showData(template.data);
                            }
                        }
                    }
                }));
    }

}
