/*
 * Asks the server to send an SMS verification code to a phone number, and moves the IMobileView on
 * to code entry once the request succeeds. Both public methods issue the same requestSms call on
 * the io scheduler, deliver results on the main thread, and keep the subscription in the view's
 * list. On failure the server's message is shown if it can be parsed, and the view gets
 * onRequestValidateError with an empty string.
 */
package com.alvetro.niuwa.module.onboading.presenter;

import com.alvetro.niuwa.common.base.BasePresenter;
import com.alvetro.niuwa.logic.network.ApiClient;
import com.alvetro.niuwa.logic.network.http.entity.ServerErrorEntity;
import com.alvetro.niuwa.module.onboading.view.IMobileView;
import com.alvetro.niuwa.services.SystemMsgService;

import rx.android.schedulers.AndroidSchedulers;
import rx.Subscriber;
import rx.schedulers.Schedulers;

public class MobilePhonePresenter extends BasePresenter<IMobileView> {

    public void askForVerifyCodeRequest(String phone) {
        // Nothing is sent when no view is attached, since the subscription has to go into the
        // view's list.
        if (getUi() != null) {
            getUi().getSubscriptions().add(ApiClient.getInstance().apiService().requestSms(phone)
                    .subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<Void>() {
                        @Override
                        public void onNext(Void aVoid) {
                            handleVerifyCodeSent(aVoid);
                        }

                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            // When parseServerError yields null, no toast appears, but the view is
                            // still notified below.
                            ServerErrorEntity rsp = ApiClient.getInstance().parseServerError(e);
                            if (rsp != null) {
                                SystemMsgService.show(rsp.msg);
                            }
                            if (getUi() != null) {
                                getUi().onRequestValidateError("");
                            }
                        }

                        // The Void response carries no data; any onNext means the SMS request
                        // succeeded.
                        public void handleVerifyCodeSent(Void aVoid) {
                            if (getUi() != null) {
                                getUi().gotoValidateCode();
                            }
                        }
                    }));
        }
    }

    /**
     * Sends the identical requestSms call and reports to the view in the same way as
     * askForVerifyCodeRequest.
     */
    public void askForVerifyCodeRequestWithNoAuth(String phone) {
        if (getUi() != null) {
            getUi().getSubscriptions().add(ApiClient.getInstance().apiService().requestSms(phone)
                    .subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<Void>() {
                        @Override
                        public void onNext(Void aVoid) {
                            handleVerifyCodeSent(aVoid);
                        }

                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            ServerErrorEntity rsp = ApiClient.getInstance().parseServerError(e);
                            if (rsp != null) {
                                SystemMsgService.show(rsp.msg);
                            }
                            if (getUi() != null) {
                                getUi().onRequestValidateError("");
                            }
                        }

                        public void handleVerifyCodeSent(Void aVoid) {
                            if (getUi() != null) {
                                getUi().gotoValidateCode();
                            }
                        }
                    }));
        }
    }
}
