/*
 * Uploads a lesson's progress to the server as a JSON body and reports the result through an
 * optional CallBack. sendProgress serializes the template, posts it on the IO scheduler and
 * handles the response on the main thread. A failed upload can be resent once before
 * onSendProgressFail is called. Subscriptions are collected in one composite, which
 * getSubscriptions replaces with whatever RxUtils.ensureSubscriber returns.
 */
package com.alvetro.niuwa.module.NewRoadMap;

import com.alvetro.niuwa.common.util.RxUtils;
import com.alvetro.niuwa.logic.network.ApiClient;
import com.alvetro.niuwa.logic.network.JsonHelper;
import com.alvetro.niuwa.logic.network.body.JsonRequestBodies;
import com.alvetro.niuwa.logic.network.json.LessonProgressTemplate;
import com.alvetro.niuwa.logic.network.json.ProgressTemplete;

import okhttp3.RequestBody;

import rx.android.schedulers.AndroidSchedulers;
import rx.Subscriber;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class SendLessonProgressManager {

    public static final String TAG = SendLessonProgressManager.class.getSimpleName();
    public int mReportCounter;// 上传课程进度 失败上传一次
    private CallBack mCallBack;
    private CompositeSubscription mSubscriptions = new CompositeSubscription();

    public CompositeSubscription getSubscriptions() {
        return mSubscriptions = RxUtils.ensureSubscriber(mSubscriptions);
    }

    /**
     * 课程进度上报
     */
    public void sendProgress(final ProgressTemplete gameProgressTemplete) {
        // The counter is per instance and counts every call, including the retry. For example, the
        // first call sets it to 1 and fails, then the resend makes it 2; if that also fails, the
        // check sees 2 and calls onSendProgressFail. Later calls start above 1, so their first
        // failure is reported without a resend.
        mReportCounter++;
        getSubscriptions().add(ApiClient.getInstance().apiService().postLessonProgress(generateRequestBody(gameProgressTemplete))
                .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        if (mReportCounter <= 1) {
                            // The retry reuses the same template and is started from the
                            // main-thread error callback.
                            sendProgress(gameProgressTemplete);
                        } else {
                            // 数据上传失败通知上层什么都不做
                            if (mCallBack != null) {
                                mCallBack.onSendProgressFail();
                            }
                        }
                    }

                    @Override
                    public void onNext(Object o) {
                        // The raw subscriber receives Object, so the cast assumes
                        // postLessonProgress emits LessonProgressTemplate.
                        onProgressTemplateReceived((LessonProgressTemplate) o);

                    }

                    public void onProgressTemplateReceived(LessonProgressTemplate progressTemplete) {
                        // With no callback set, both success and final failure are dropped
                        // silently.
                        if (mCallBack != null) {
                            mCallBack.onSendProgressSuccess(progressTemplete);
                        }
                    }

                }));
    }

    private RequestBody generateRequestBody(ProgressTemplete data) {
        String json = JsonHelper.toJson(data);
        RequestBody body = JsonRequestBodies.toJsonBody(json);
        return body;
    }

    public void setCallBack(CallBack callBack) {
        mCallBack = callBack;
    }

    /**
     * 课程进度上传返回回调;
     */
    public interface CallBack {

        void onSendProgressSuccess(LessonProgressTemplate lessonProgressTemplate);

        void onSendProgressFail();

    }
}
