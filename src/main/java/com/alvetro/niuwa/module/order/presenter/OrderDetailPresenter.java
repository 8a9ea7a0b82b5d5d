/*
 * Loads and shows the details of one order. init reads the order id from the argument bundle, and
 * requestServer fetches that order on an IO thread and delivers the result on the main thread. A
 * response whose data is present is stored and handed to the view's showData. A null response,
 * missing data or a request error shows the view's error state instead. The request's subscription
 * goes into the presenter's subscription set.
 */
package com.alvetro.niuwa.module.order.presenter;

import android.os.Bundle;

import com.alvetro.niuwa.common.base.BasePresenter;
import com.alvetro.niuwa.logic.network.ApiClient;
import com.alvetro.niuwa.logic.network.json.OrderDetailTemplate;
import com.alvetro.niuwa.module.order.contact.OrderDetailContract;

import rx.android.schedulers.AndroidSchedulers;
import rx.Subscriber;
import rx.schedulers.Schedulers;

public class OrderDetailPresenter extends BasePresenter<OrderDetailContract.View> implements OrderDetailContract.Presenter{
    private static final String TAG = OrderDetailPresenter.class.getSimpleName();
    private String mOrderId;
    private OrderDetailTemplate.DataBean mOrderDetailData;

    @Override
    public void init(Bundle args) {
        // init must run before requestServer, or a null id is sent to getOrderDetail. A bundle
        // without "order_id" also leaves the id null.
        mOrderId = args.getString("order_id");
    }

    @Override
    public void requestServer() {
        getSubscription().add(ApiClient.getInstance().apiService().getOrderDetail(mOrderId).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<OrderDetailTemplate>() {

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        getUi().showError();
                    }

                    @Override
                    public void onNext(OrderDetailTemplate orderDetailTemplate) {
                        handleTemplate(orderDetailTemplate);
                    }

                    private void handleTemplate(OrderDetailTemplate orderDetailTemplate) {
                        // A response that arrives without data counts as a failure, just like a
                        // network error.
                        if(orderDetailTemplate != null && orderDetailTemplate.getData() != null) {
                            mOrderDetailData = orderDetailTemplate.getData();
                            getUi().showData(orderDetailTemplate.getData());
                        }else{
                            getUi().showError();
                        }
                    }
                }));
    }

    public String getOrderId(){
        return mOrderId;
    }

}
