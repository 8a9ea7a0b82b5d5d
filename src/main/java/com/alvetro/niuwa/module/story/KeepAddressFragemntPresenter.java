/*
 * Saves and loads the user's address for the address fragment's view. reportUserAddress serializes
 * the form fields into a JSON body and posts it; requestAddressDataFromServer fetches the saved
 * address for a user id. Both run the request on the io scheduler, deliver results on the main
 * thread, add the subscription to the presenter's container and call the view only while getUi
 * returns non-null.
 */
package com.alvetro.niuwa.module.story;

import com.alvetro.niuwa.common.base.BasePresenter;
import com.alvetro.niuwa.logic.network.ApiClient;
import com.alvetro.niuwa.logic.network.JsonHelper;
import com.alvetro.niuwa.logic.network.body.JsonRequestBodies;
import com.alvetro.niuwa.logic.network.json.AddressTemplete;
import com.alvetro.niuwa.logic.network.json.KeepAddressTemplete;

import okhttp3.RequestBody;

import rx.android.schedulers.AndroidSchedulers;
import rx.Subscriber;
import rx.schedulers.Schedulers;

public class KeepAddressFragemntPresenter extends BasePresenter<KeepAddressFragmentView> {

    public static final String TAG = KeepAddressFragemntPresenter.class.getSimpleName();

    /**
     * Only a successful response reaches the view, through onReportUserAddressSuccess; onError and
     * onCompleted are empty, so a failure leaves the view without any callback.
     */
    public void reportUserAddress(final String name, final String tel, final String region,
                                  final String addr, final String post, final String weichat) {

        getSubscription().add(ApiClient.getInstance().apiService()
                .saveUserAddress(generateRequestBody(name, tel, region, addr, post, weichat))
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Void>(){
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Void aVoid) {
                        handleReportResult(aVoid);
                    }

                    public void handleReportResult(Void result) {
                        // The view may have detached before the response arrives, hence the null
                        // check.
                        if (getUi() != null) {
                            getUi().onReportUserAddressSuccess();
                        }
                    }
                }));
    }

    /**
     * Maps the arguments onto KeepAddressTemplete fields: post becomes zip and weichat becomes
     * wechatid, the rest keep their names; the JSON string is then wrapped by
     * JsonRequestBodies.toJsonBody.
     */
    private RequestBody generateRequestBody(String name, String tel, String region,
                                                    String addr, String post, String weichat) {
        KeepAddressTemplete request = new KeepAddressTemplete();
        request.name = name;
        request.tel = tel;
        request.addr = addr;
        request.zip = post;
        request.wechatid = weichat;
        request.region = region;
        String json = JsonHelper.toJson(request);
        RequestBody body = JsonRequestBodies.toJsonBody(json);
        return body;
    }

    /**
     * Loads the saved address for uid; a null result or a detached view is skipped, and errors are
     * dropped, leaving the view's current content as it is.
     */
    public void requestAddressDataFromServer(String uid) {
        getSubscription().add(ApiClient.getInstance().apiService()
                .getUserAddress(uid)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<AddressTemplete>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(AddressTemplete addressJson) {
                            handleAddressData(addressJson);
                    }

                    public void handleAddressData(AddressTemplete addressJson) {
                        if (addressJson != null) {
                            if (getUi() != null) {
                                getUi().updateUI(addressJson);
                            }
                        }
                    }
                }));
    }
}
