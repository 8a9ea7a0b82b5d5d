/*
 * Sends a scanned book code to the server to unlock a story lesson, and on a reply tells the view
 * to open the lesson and close.
 */
package com.alvetro.niuwa.module.story;

import com.alvetro.niuwa.common.base.BasePresenter;
import com.alvetro.niuwa.logic.network.ApiClient;
import com.alvetro.niuwa.logic.network.JsonHelper;
import com.alvetro.niuwa.logic.network.body.JsonRequestBodies;
import com.alvetro.niuwa.logic.network.json.ScanModelTemplete;
import com.alvetro.niuwa.logic.network.json.ScanStoryBookTemplete;

import okhttp3.RequestBody;

import rx.android.schedulers.AndroidSchedulers;
import rx.Subscriber;
import rx.schedulers.Schedulers;

public class QualityStoryUnlockedActivityPresenter extends BasePresenter<QualityStoryUnlockedActivityView> {
    public static final String TAG = QualityStoryUnlockedActivityPresenter.class.getSimpleName();

    /**
     * Builds the JSON body and runs the request on an IO thread, delivering results on the main
     * thread. The subscription is kept in the presenter's subscription group. Errors and
     * completion are ignored, so a failed request leaves the page open with no message.
     */
    public void reportStoryScanSuccess(String bid, String lid, String isbn){
        getSubscription().add(ApiClient.getInstance().apiService().scanStoryBook(generateRequestBody(bid, lid, isbn))
                .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Object o) {
                        handleScanResult((ScanModelTemplete) o);
                    }
                    // The reply's contents are not inspected: any emitted item counts as success.
                    // The view calls are skipped if the view is no longer attached.
                    public void handleScanResult(ScanModelTemplete modelTemplete) {
                        if(getUi() != null) {
                            getUi().reportStoryScanSuccess();
                            getUi().exit();
                        }

                    }
                }));
    }

    /**
     * Serialises bid, lid and isbn into a ScanStoryBookTemplete and wraps the JSON in a request
     * body. Null arguments are passed through as they are.
     */
    public RequestBody generateRequestBody(String bid, String lid, String isbn){
        ScanStoryBookTemplete bookTemplete = new ScanStoryBookTemplete();
        bookTemplete.bid = bid;
        bookTemplete.lid = lid;
        bookTemplete.isbn = isbn;
        String json = JsonHelper.toJson(bookTemplete);
        RequestBody jsonBody = JsonRequestBodies.toJsonBody(json);
        return jsonBody;
    }
}
