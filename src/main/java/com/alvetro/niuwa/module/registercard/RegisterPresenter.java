/*
 * Loads the check-in record and reacts to app-wide bus events for the register screen.
 * requestServer posts an empty JSON body on the io scheduler and hands each non-null result to the
 * view on the main thread. addEventObserver maps some SourceEvents to a reload and others to a
 * binding prompt; each prompt clears hasBound. onMobileBinding, called when a binding screen
 * returns, exits only while hasBound is false. Both subscriptions are added to the BasePresenter
 * subscription.
 */
package com.alvetro.niuwa.module.registercard;

import android.text.TextUtils;

import com.alvetro.niuwa.common.base.BasePresenter;
import com.alvetro.niuwa.logic.bus.RxBus;
import com.alvetro.niuwa.logic.bus.event.SourceEvent;
import com.alvetro.niuwa.logic.network.ApiClient;
import com.alvetro.niuwa.logic.network.body.JsonRequestBodies;
import com.alvetro.niuwa.logic.network.json.ClockingRecordTemplete;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class RegisterPresenter extends BasePresenter<RegisterView>{

    public static final String TAG = RegisterPresenter.class.getSimpleName();
    /**
     * True unless a binding prompt is outstanding; events 4117 and 4146 set it back to true.
     */
    private boolean hasBound = true;


    public void requestServer(){

        getSubscription().add(ApiClient.getInstance().
                apiService().
                postClockinRecord(JsonRequestBodies.toJsonBody("{}")).
                subscribeOn(Schedulers.io()).
                unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Object o) {
                        onRecordLoaded((ClockingRecordTemplete)o);
                    }

                    public void onRecordLoaded(ClockingRecordTemplete templete) {
                        // Results that arrive after the view is gone, or null results, are
                        // discarded.
                        if(templete != null && getUi() != null)
                        getUi().onRequestSuccess(templete);
                    }

                }));
    }

    public void addEventObserver() {
        getSubscription().add(RxBus.getInstance()
                .toObservable(SourceEvent.class)
                .subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        handleEvent((SourceEvent) o);
                    }

                    public void handleEvent(SourceEvent loginEvent) {
                        switch (loginEvent.eventType) {
                            // Both event types mark the user as bound and reload, and the new
                            // response rebuilds the fragment's list.
                            case 4117:
                            case 4146:
                                hasBound = true;
                                requestServer();
                                break;
                            case 4132:
                                // only react when the clock-in record request was the source
                                String from = loginEvent.getSource();
                                // Reacts only when the event's source contains the clock-in record
                                // endpoint; other sources of this event type are ignored.
                                if (!TextUtils.isEmpty(from) && from.contains(ApiClient.BASE_URL+"/api/clockin/record")) {
                                    hasBound = false;
                                    if(getUi() != null)
                                    getUi().goToMobilePage();
                                }
                                break;
                            case 4149:
                                hasBound = false;
                                if(getUi() != null)
                                getUi().goToWxBind();
                                break;
                        }
                    }
                }, new Action1() {
                    @Override
                    public void call(Object o) {
                        handleError((Throwable) o);
                    }
                    // Errors are ignored; in RxJava an error ends the subscription, so later bus
                    // events are no longer handled.
                    public void handleError(Throwable throwable) {
                    }
                }));
    }

    public void onMobileBinding(){
        // Example: event 4149 sets hasBound false and opens WeChat binding; on return the screen
        // exits unless a 4117 or 4146 event arrived first and reset the flag.
        if(!hasBound)
        getUi().exit();
    }

}
