package com.alvetro.niuwa.module.mcphonics.report;

import com.alvetro.niuwa.common.base.BasePresenter;
import com.alvetro.niuwa.logic.login.UserInfoManager;
import com.alvetro.niuwa.logic.network.ApiClient;
import com.alvetro.niuwa.logic.network.json.LessonReportTemplate;

import rx.a.b.a_2;
import rx.l;
import rx.schedulers.Schedulers;

/**
 * Loads the lesson report for the current baby and passes it to MCPhonicsReportUi.
 */
public class MCPhonicsReportPresenter extends BasePresenter<MCPhonicsReportUi> {

    /**
     * 请求学习报告
     */
    public void requestServer(String mc, String ph) {
        // The baby id is read when the request starts, so switching babies later does not affect
        // this request.
        String curBabyId = UserInfoManager.getInstance().getCurrentBabyId();
        getSubscription().a(ApiClient.getInstance().apiService()
                .getLessonReport(curBabyId, mc, ph)
                .d(Schedulers.io())
                .g(Schedulers.io())
                .a(a_2.a())
                .b(new l() {
                    @Override
                    public void onCompleted() {

                    }

                    // Errors are dropped, so the view keeps what it showed before.
                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Object o) {
                        LessonReportTemplate template = (LessonReportTemplate) o;
                        handleReport(template);
                    }

                    public void handleReport(LessonReportTemplate template) {
                        // The view is updated only when both the response and its data are
                        // non-null.
                        if (template != null) {
                            if (template.data != null) {
                                getUi().showData(template.data);
                            }
                        }
                    }
                }));
    }

}
