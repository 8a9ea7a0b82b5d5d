/*
 * Loads the lesson report for the baby currently chosen in UserInfoManager, using the mc and ph
 * values passed in, and passes the response's data object to the attached UI. The call is made on
 * an IO thread and observed on the Android main thread, and its subscription joins the presenter's
 * subscription holder. The UI is updated only when the response and its data are both non-null.
 */
package com.alvetro.niuwa.module.mcphonics.report;

import com.alvetro.niuwa.common.base.BasePresenter;
import com.alvetro.niuwa.logic.login.UserInfoManager;
import com.alvetro.niuwa.logic.network.ApiClient;
import com.alvetro.niuwa.logic.network.json.LessonReportTemplate;

import rx.android.schedulers.AndroidSchedulers;
import rx.Subscriber;
import rx.schedulers.Schedulers;

public class MCPhonicsReportPresenter extends BasePresenter<MCPhonicsReportUi> {

    /**
     * 请求学习报告
     */
    public void requestServer(String mc, String ph) {
        // The baby id is read each time this method is called, so a later call after the chosen
        // baby changes fetches that baby's report.
        String curBabyId = UserInfoManager.getInstance().getChosenBabyId();
        getSubscription().add(ApiClient.getInstance().apiService()
                .fetchLessonReport(curBabyId, mc, ph)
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
                        // The raw subscriber delivers Object, so the item is cast to the report
                        // template here.
                        LessonReportTemplate template = (LessonReportTemplate) o;
                        handleReport(template);
                    }

                    public void handleReport(LessonReportTemplate template) {
                        if (template != null) {
                            if (template.data != null) {
                                getUi().showData(template.data);
                            }
                        }
                    }
                }));
    }

}
