/*
 * Sets a password on the current account by patching the user on the server, then stores the
 * updated account locally. createPassword builds a UserEntity holding only the password and sends
 * it with patchUser. On success it notifies the IPsdCreationView, posts bus events and saves the
 * returned template through UserInfoManager.
 */
package com.alvetro.niuwa.module.onboading.presenter;

import com.alvetro.niuwa.common.base.BasePresenter;
import com.alvetro.niuwa.logic.bus.RxBus;
import com.alvetro.niuwa.logic.bus.event.SourceEvent;
import com.alvetro.niuwa.logic.login.UserInfoManager;
import com.alvetro.niuwa.logic.network.ApiClient;
import com.alvetro.niuwa.logic.network.JsonHelper;
import com.alvetro.niuwa.logic.network.body.JsonRequestBodies;
import com.alvetro.niuwa.logic.network.http.entity.ServerErrorEntity;
import com.alvetro.niuwa.logic.network.http.entity.UserEntity;
import com.alvetro.niuwa.logic.network.json.UserInfoTemplate;
import com.alvetro.niuwa.module.onboading.view.IPsdCreationView;
import com.alvetro.niuwa.services.SystemMsgService;

import okhttp3.RequestBody;

import rx.android.schedulers.AndroidSchedulers;
import rx.Subscriber;
import rx.schedulers.Schedulers;

public class PsdCreationPresenter extends BasePresenter<IPsdCreationView> {
    public void createPassword(String phoneNumber, String code, final String password) {
        // Every field except the password is null, so only the password goes into the JSON body.
        UserEntity entity = new UserEntity(null, null, password, null, null, null);
        String json = JsonHelper.toJson(entity);
        RequestBody body = JsonRequestBodies.toJsonBody(json);
        // The body is built before this check, but the request is sent only while a view is
        // attached.
        if (getUi() != null) {
            getUi().getSubscriptions()
                    .add(ApiClient.getInstance().apiService().patchUser(body)
                            .subscribeOn(Schedulers.io())
                            .unsubscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Subscriber<UserInfoTemplate>() {
                                @Override
                                public void onNext(UserInfoTemplate userInfoTemplate) {
                                    handlePasswordCreated(userInfoTemplate);
                                }

                                @Override
                                public void onCompleted() {
                                }

                                @Override
                                public void onError(Throwable e) {
                                    // With no view attached, the error is dropped entirely,
                                    // including the server message.
                                    if (getUi() != null) {
                                        ServerErrorEntity rsp = ApiClient.getInstance().parseServerError(e);
                                        if (rsp != null) {
                                            SystemMsgService.show(rsp.msg);
                                        }
                                        getUi().onCreateFailed();
                                    }
                                }

                                public void handlePasswordCreated(UserInfoTemplate userInfoTemplate) {
                                    // A null template or a missing view skips everything below: no
                                    // callback, no events and no save.
                                    if (userInfoTemplate != null && getUi() != null) {
                                        getUi().onCreateSucceed();
                                        // Event 4102 is posted before the new template is saved,
                                        // and 2457 after it.
                                        RxBus.getInstance().post(new SourceEvent(4102));
                                        if (userInfoTemplate.data != null) {
                                            // The entered password is copied into the returned
                                            // data before saving. If data is null, the template is
                                            // saved without it.
                                            userInfoTemplate.data.userInfoSegP = password;
                                        }
                                        UserInfoManager.getInstance().saveTemplate(userInfoTemplate);
                                        RxBus.getInstance().post(new SourceEvent(2457));
                                    }
                                }
                            }));
        }
    }
}
