/*
 * Drives a paged order screen and decides which web page it loads. init reads a pay type and a URL
 * from the launching intent. onPageSelected records the current page and logs an analytics event
 * for positions 0 and 1. requestServer loads the given URL directly when the pay type is "-relay-"
 * and shows an error page when offline. Otherwise it fetches a URL for the pay type on an IO
 * thread and passes it to loadYzH5Fragment on the main thread.
 */
package com.alvetro.niuwa.module.order.presenter;

import android.content.Intent;

import com.alvetro.niuwa.common.base.BasePresenter;
import com.alvetro.niuwa.common.util.NetworkUtil;
import com.alvetro.niuwa.logic.analytics.AnalyticsTracker;
import com.alvetro.niuwa.logic.network.ApiClient;
import com.alvetro.niuwa.logic.network.json.YzData;
import com.alvetro.niuwa.module.order.contact.OrderContract;

import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.CompositeSubscription;
import rx.Subscriber;
import rx.schedulers.Schedulers;

public class OrderPresenter extends BasePresenter<OrderContract.View> implements OrderContract.Presenter{
    private static final String TAG = OrderPresenter.class.getSimpleName();
    /**
     * Intent extra keys that init reads. A caller must put both extras for requestServer to have a
     * pay type and a URL.
     */
    public static final String KEY_PARAM_A = "KEY_PARAM_A";
    public static final String KEY_PARAM_URL = "KEY_PARAM_URL";
    private int mCurrentPos;
    private String payType;
    private String url;

    @Override
    public void init(Intent intent, CompositeSubscription CompositeSub) {
        payType = intent.getStringExtra(KEY_PARAM_A);
        url = intent.getStringExtra(KEY_PARAM_URL);
    }

    @Override
    public void onPageSelected(int pos) {
        mCurrentPos = pos;
        reportToAmplitude(pos);
    }

    /**
     * Reports the view of the selected page.
     * @param position page position
     */
    private void reportToAmplitude(int position){
        // Positions other than 0 and 1 log no event.
        if(position == 0){
            AnalyticsTracker.getInstance().trackEvent("My Store View");
        }else if(position == 1){
            AnalyticsTracker.getInstance().trackEvent("Order List View");
        }
    }

    public int getCurrentPos(){
        return mCurrentPos;
    }

    @Override
    public void requestServer() {
        // The relay case uses the intent URL and skips both the network check and the server call.
        // A null pay type falls through to the fetch.
        if (payType != null && payType.equals("-relay-")) {
            getUi().loadYzH5Fragment(url);
            return;
        }

        // Checked before subscribing, so when offline the error page shows without any request
        // being made.
        if (!NetworkUtil.isNetworkAvailable()) {
            getUi().loadYzH5ErrorPage();
            return;
        }

        getSubscription().add(ApiClient.getInstance().apiService().fetchEsUrl(payType).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<YzData>() {

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        getUi().loadYzH5ErrorPage();
                    }

                    @Override
                    public void onNext(YzData yzData) {
                        handleYzData(yzData);
                    }

                    private void handleYzData(YzData yzData) {
                        // A null response leaves the view unchanged rather than showing the error
                        // page.
                        if(yzData != null){
                            getUi().loadYzH5Fragment(yzData.data.url);
                        }
                    }
                }));
    }

}
