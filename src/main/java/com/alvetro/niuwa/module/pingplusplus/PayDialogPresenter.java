/*
 * Drives a payment dialog. A pay click sends a charge request to the app server by one of three
 * routes and hands the returned charge JSON to the Ping++ SDK. It then polls the server for that
 * order's payment status. Each charge response overwrites the shared order number, amount and
 * channel fields, which the report, query and getter methods read later, so a charge must succeed
 * before reportOrderNoStatusToServer or either status query is called. Polling runs on the main
 * thread through a Handler that re-queries every five seconds while the order is still paying,
 * within a one-minute window.
 */
package com.alvetro.niuwa.module.pingplusplus;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alvetro.niuwa.common.util.CrashReporter;
import com.alvetro.niuwa.common.util.RxUtils;
import com.alvetro.niuwa.logic.login.UserInfoManager;
import com.alvetro.niuwa.logic.network.ApiClient;
import com.alvetro.niuwa.logic.network.ApiUrls;
import com.alvetro.niuwa.logic.network.JsonHelper;
import com.alvetro.niuwa.logic.network.body.JsonRequestBodies;
import com.alvetro.niuwa.logic.network.json.OrderNoTemplete;
import com.alvetro.niuwa.logic.network.json.PingPPPayResult;
import com.alvetro.niuwa.logic.network.json.PingPlusPlusChargeTemplete;
import com.alvetro.niuwa.logic.network.json.RequesChrageByPostTemplete;
import com.alvetro.niuwa.logic.network.json.RequesChrageByPostWeChatTemplete;
import com.alvetro.niuwa.services.SystemMsgService;
import com.pingplusplus.android.Pingpp;

import java.lang.ref.WeakReference;

import okhttp3.RequestBody;

import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.CompositeSubscription;
import rx.Subscriber;
import rx.schedulers.Schedulers;

/**
 * Presenter paired with a PayDialogUI view; it reports back to the view only through that
 * interface's callbacks.
 */
public class PayDialogPresenter {

    public static final String TAG = PayDialogPresenter.class.getSimpleName();
    private static String YOUR_URL = ApiUrls.serverUrl("http://218.244.151.190") + "/demo/charge";
    /**
     * Polling window in milliseconds (60,000), measured from mPreTime.
     */
    public static final int ONE_MINUTE = 1000 * 60;
    /**
     * Message code for a delayed status query; removeMessages and hasMessages use it to find
     * pending polls.
     */
    public static final int MSG_REQUEST_ORDER_RESULT = 0x1001;
    public static final String URL = YOUR_URL;

    /**
     * Created in each constructor with a weak reference back to this presenter, so queued poll
     * messages do not keep the presenter reachable.
     */
    private final PresenterHandler mCustomHandler;
    /**
     * Start of the polling window, set only when the order report completes.
     */
    private long mPreTime;
    private String mChannel;
    private CompositeSubscription mSubscriptions;
    private String mPayAmount;
    private String mOrderNo;
    private String mOid;
    private String mComment;
    PayDialogUI mPayDialogUI;
    private String mItemId;
    /**
     * Selects the charge route in the click handlers, which call equals on it, so it must not be
     * null.
     */
    private String mRequestChargeWay;


    /**
     * Constructor that supplies the item id used by the GET charge route; mComment and mOid stay
     * null.
     */
    public PayDialogPresenter(PayDialogUI payDialogUI, String itemId, String requestChargeByPost) {
        mPayDialogUI = payDialogUI;
        mItemId = itemId;
        mRequestChargeWay = requestChargeByPost;
        mCustomHandler = new PresenterHandler(this);

    }

    /**
     * Constructor that supplies the comment and oid used by the WeChat and POST charge routes;
     * mItemId stays null.
     */
    public PayDialogPresenter(PayDialogUI payDialogUI, String comment, String oid, String wayHowToRequestChrage) {
        mPayDialogUI = payDialogUI;
        mComment = comment;
        mOid = oid;
        mRequestChargeWay = wayHowToRequestChrage;
        mCustomHandler = new PresenterHandler(this);
    }

    public void setComment(String mHowToPay) {
        this.mComment = mHowToPay;
    }


    /**
     * An exact match on REQUEST_CHARGE_USE_GET sends a GET. REQUEST_CHARGE_WECHAT posts only
     * channel and oid. Any other value posts channel, comment and oid. The amount argument is
     * passed only on the GET route, packed into a PaymentRequest.
     */
    public void onWeixinPayClick(String amount) {
        if (mRequestChargeWay.equals("REQUEST_CHARGE_USE_GET")) {
            requestPingPlusPlusChargeByGet(new PaymentRequest(PayDialogUI.CHANNEL_WECHAT, amount));
        } else if (mRequestChargeWay.equals("REQUEST_CHARGE_WECHAT")) {
            requestPingPlusPlusWeChat(PayDialogUI.CHANNEL_WECHAT, mOid);
        } else {
            requestPingPlusPlusChargeByPost(PayDialogUI.CHANNEL_WECHAT, mComment, mOid);
        }
    }

    /**
     * Same dispatch as onWeixinPayClick, with the Alipay channel code.
     */
    public void onZhiFuBaoPayClick(String amount) {
        if (mRequestChargeWay.equals("REQUEST_CHARGE_USE_GET")) {
            requestPingPlusPlusChargeByGet(new PaymentRequest(PayDialogUI.CHANNEL_ALIPAY, amount));
        } else if (mRequestChargeWay.equals("REQUEST_CHARGE_WECHAT")) {
            requestPingPlusPlusWeChat(PayDialogUI.CHANNEL_ALIPAY, mOid);
        } else {
            requestPingPlusPlusChargeByPost(PayDialogUI.CHANNEL_ALIPAY, mComment, mOid);
        }
    }

    /**
     * Posts the current order number to the server. Only after that call completes does the
     * one-minute window open and the first status query go out; on error nothing is polled.
     */
    public void reportOrderNoStatusToServer() {
        getSubscriptions().add(
                ApiClient.getInstance().apiService().reportOrderNo(generateBody())
                        .subscribeOn(Schedulers.io())
                        .unsubscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<Void>() {
                            @Override
                            public void onCompleted() {
                                // Clears the shared subscription set, including this report call,
                                // before polling; requestOrderPayResult then adds its query
                                // through getSubscriptions.
                                RxUtils.unsubscribeSafely(mSubscriptions);
                                mPreTime = System.currentTimeMillis();
                                requestOrderPayResult();
                            }

                            @Override
                            public void onError(Throwable e) {
                                RxUtils.unsubscribeSafely(mSubscriptions);
                            }

                            @Override
                            public void onNext(Void s) {

                            }
                        }));
    }

    /**
     * Queries the status of mOrderNo. Example: a reply at 20 s whose status is still paying
     * schedules another query 5 s later. A reply at 20 s with any other status goes to
     * onReceivedPayResult. A reply with a status that arrives after 60 s reports a timeout
     * instead.
     */
    private void requestOrderPayResult() {
        getSubscriptions().add(
                ApiClient.getInstance().apiService().getOrderPayResult(mOrderNo)
                        .subscribeOn(Schedulers.io())
                        .unsubscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<PingPPPayResult>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {
                                long afterTime = System.currentTimeMillis();
                                if ((afterTime - mPreTime) <= ONE_MINUTE) {
                                    // Dropping any queued poll first keeps at most one delayed
                                    // query pending.
                                    if (mCustomHandler.hasMessages(MSG_REQUEST_ORDER_RESULT)) {
                                        mCustomHandler.removeMessages(MSG_REQUEST_ORDER_RESULT);
                                    }
                                    mCustomHandler.sendEmptyMessageDelayed(MSG_REQUEST_ORDER_RESULT, 5 * 1000);
                                    requestOrderPayResult();
                                } else {
                                    requestPayResultTimeOut();
                                }
                            }

                            @Override
                            public void onNext(PingPPPayResult s) {
                                // A reply with no status is ignored and schedules nothing, so
                                // polling stops there.
                                if (s != null && s.data != null && !TextUtils.isEmpty(s.data.status)) {
                                    long afterTime = System.currentTimeMillis();
                                    if ((afterTime - mPreTime) <= ONE_MINUTE) {
                                        // Only the isPaying case keeps polling; every other
                                        // non-empty status is passed to the view as final.
                                        if (s.isPaying()) {
                                            if (mCustomHandler.hasMessages(MSG_REQUEST_ORDER_RESULT)) {
                                                mCustomHandler.removeMessages(MSG_REQUEST_ORDER_RESULT);
                                            }
                                            mCustomHandler.sendEmptyMessageDelayed(MSG_REQUEST_ORDER_RESULT, 5 * 1000);
                                        } else {
                                            mPayDialogUI.onReceivedPayResult(s.data);
                                        }
                                    } else {
                                        requestPayResultTimeOut();
                                    }
                                }
                            }
                        }));
    }

    /**
     * One-off status check for mOrderNo. A paid result reaches the view, any other status shows a
     * system message asking the user to buy again, and errors or replies without a status are
     * ignored.
     */
    public void requestOrderPayResultWithNoRetry() {
        getSubscriptions().add(
                ApiClient.getInstance().apiService().getOrderPayResult(mOrderNo)
                        .subscribeOn(Schedulers.io())
                        .unsubscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<PingPPPayResult>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {

                            }

                            @Override
                            public void onNext(PingPPPayResult s) {
                                if (s != null && s.data != null && !TextUtils.isEmpty(s.data.status)) {
                                    if (s.isPaid()) {
                                        mPayDialogUI.onReceivedPayResult(s.data);
                                    } else {
                                        SystemMsgService.show("没有完成支付，请重新点击按钮购买！");
                                    }
                                }
                            }
                        }));
    }

    private void requestPayResultTimeOut() {
        mPayDialogUI.onReceivedPayResultTimeout();
    }

    /**
     * Wraps mOrderNo as the oid field of the JSON body for the report call.
     */
    private RequestBody generateBody() {
        OrderNoTemplete orderNo = new OrderNoTemplete();
        orderNo.oid = mOrderNo;
        String str = JsonHelper.toJson(orderNo);
        RequestBody b = JsonRequestBodies.toJsonBody(str);
        return b;
    }


    /**
     * Opens the Ping++ payment flow with the charge JSON and the view's Activity; a null charge
     * does nothing.
     */
    public void startPage(String chargeString) {
        if (chargeString != null) {
            Pingpp.createPayment(mPayDialogUI.getActivity(), chargeString);
        }
    }

    /**
     * Requests a charge by GET with the request's channel, the stored item id and the user's
     * chosen baby id; the request's amount is not sent.
     */
    public PingPlusPlusChargeTemplete requestPingPlusPlusChargeByGet(final PaymentRequest request) {
        String curBabyId = UserInfoManager.getInstance().getChosenBabyId();
        getSubscriptions().add(
                ApiClient.getInstance().apiService().requestChargeByGet(request.channel, mItemId, curBabyId)
                        .subscribeOn(Schedulers.io())
                        .unsubscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<PingPlusPlusChargeTemplete>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {
                                // Re-enables the pay button so the user can try again after a
                                // failed charge request.
                                mPayDialogUI.enablePayButton();
                            }

                            @Override
                            public void onNext(PingPlusPlusChargeTemplete s) {
                                if (s != null && s.data != null) {
                                    // The charge object is serialized to a string and parsed again
                                    // only to read order number, amount and channel; the same
                                    // string is then passed to the SDK.
                                    PingPlusPlusChargeTemplete.Data chargeData =
                                            JsonHelper.fromJson(s.data.toString(), PingPlusPlusChargeTemplete.Data.class);
                                    mOrderNo = chargeData.order_no;
                                    mPayAmount = chargeData.amount;
                                    mChannel = chargeData.channel;
                                    startPage(s.data.toString());
                                }
                            }
                        }));
        return null;
    }

    /**
     * WeChat route: posts only channel and oid. The response is handled as in the GET route.
     */
    private PingPlusPlusChargeTemplete requestPingPlusPlusWeChat(String payChannel, String oid) {
        getSubscriptions().add(
                ApiClient.getInstance().apiService().requestWeChatCharge(generateBodyForWeChatCharge(payChannel, oid))
                        .subscribeOn(Schedulers.io())
                        .unsubscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<PingPlusPlusChargeTemplete>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {
                                mPayDialogUI.enablePayButton();
                            }

                            @Override
                            public void onNext(PingPlusPlusChargeTemplete s) {
                                if (s != null && s.data != null) {
                                    PingPlusPlusChargeTemplete.Data chargeData =
                                            JsonHelper.fromJson(s.data.toString(), PingPlusPlusChargeTemplete.Data.class);
                                    mOrderNo = chargeData.order_no;
                                    mPayAmount = chargeData.amount;
                                    mChannel = chargeData.channel;
                                    startPage(s.data.toString());
                                }
                            }
                        }));
        return null;
    }

    /**
     * POST route: posts channel, comment and oid. The response is handled as in the GET route.
     */
    public PingPlusPlusChargeTemplete requestPingPlusPlusChargeByPost(final String paychannel, final String comment, String oid) {
        getSubscriptions().add(
                ApiClient.getInstance().apiService().requestChargeByPost(generateBodyForCharge(paychannel, comment, oid))
                        .subscribeOn(Schedulers.io())
                        .unsubscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<PingPlusPlusChargeTemplete>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {
                                mPayDialogUI.enablePayButton();
                            }

                            @Override
                            public void onNext(PingPlusPlusChargeTemplete s) {
                                if (s != null && s.data != null) {
                                    PingPlusPlusChargeTemplete.Data chargeData =
                                            JsonHelper.fromJson(s.data.toString(), PingPlusPlusChargeTemplete.Data.class);
                                    mOrderNo = chargeData.order_no;
                                    mPayAmount = chargeData.amount;
                                    mChannel = chargeData.channel;
                                    startPage(s.data.toString());
                                }
                            }
                        }));
        return null;
    }

    public String getPayAmount() {
        return mPayAmount;
    }

    /**
     * Maps the stored channel code to a display label: wx gives Wechat, alipay gives Alipay,
     * anything else gives an empty string. It needs a charge response to have set mChannel first.
     */
    public String getChannel() {
        return mChannel.equals("wx") ? "Wechat" : mChannel.equals("alipay") ? "Alipay" : "";
    }

    public String getItemId() {
        return mItemId;
    }

    public void setItemId(String mItemId) {
        this.mItemId = mItemId;
    }

    public String getOrderId() {
        return mOrderNo;
    }

    /**
     * JSON body for the POST route, holding comment, channel and oid.
     */
    private RequestBody generateBodyForCharge(String payChannel, String comment, String oid) {
        RequesChrageByPostTemplete templete = new RequesChrageByPostTemplete();
        templete.comment = comment;
        templete.channel = payChannel;
        templete.oid = oid;
        String str = JsonHelper.toJson(templete);
        RequestBody b = JsonRequestBodies.toJsonBody(str);
        return b;
    }

    /**
     * JSON body for the WeChat route, holding only channel and oid.
     */
    private RequestBody generateBodyForWeChatCharge(String payChannel, String oid) {
        RequesChrageByPostWeChatTemplete templete = new RequesChrageByPostWeChatTemplete();
        templete.channel = payChannel;
        templete.oid = oid;
        String str = JsonHelper.toJson(templete);
        RequestBody b = JsonRequestBodies.toJsonBody(str);
        return b;
    }

    /**
     * Every request adds its subscription to the set returned here; mSubscriptions is replaced by
     * whatever RxUtils.ensureSubscriber returns for it.
     */
    public CompositeSubscription getSubscriptions() {
        mSubscriptions = RxUtils.ensureSubscriber(mSubscriptions);
        return mSubscriptions;
    }

    /**
     * Static nested class holding only a weak reference, so a poll message that arrives after the
     * presenter is collected is dropped.
     */
    private static class PresenterHandler extends Handler {

        WeakReference<PayDialogPresenter> presenterRef;

        public PresenterHandler(PayDialogPresenter activity) {
            presenterRef = new WeakReference<PayDialogPresenter>(activity);
        }

        /**
         * Overrides dispatchMessage, so poll messages are handled here; other codes fall through
         * to the default dispatch.
         */
        @Override
        public void dispatchMessage(Message msg) {
            if (presenterRef == null || presenterRef.get() == null) {
                return;
            }
            switch (msg.what) {
                case PayDialogPresenter.MSG_REQUEST_ORDER_RESULT:
                    // An exception from starting the query is logged to CrashReporter instead of
                    // propagating on the main looper.
                    try {
                        if (presenterRef.get() != null) {
                            presenterRef.get().requestOrderPayResult();
                        }
                    } catch (Exception e) {
                        CrashReporter.logException(e);
                    }
                    break;
                default:
                    super.dispatchMessage(msg);
                    break;
            }
        }
    }
}
