/*
 * Moves one order through two server calls and a payment, with the pay button as the gate.
 * onCreate asks putWechatOrder to create the order, and the button stays disabled until showOrder
 * has stored the result in mOrder. A tap saves the receiver with postWechatOrder; once that
 * completes, a single reused PayDialog opens for the order's oid and sum. The payment outcome
 * arrives both as the Pingpp activity result, which is passed on to the dialog, and through the
 * dialog's CallBack. Only a "paid" status opens OrderDetailActivity and closes this screen.
 */
package com.alvetro.niuwa.module.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.base.BaseActivity;
import com.alvetro.niuwa.logic.display.ImageOptionsProvider;
import com.alvetro.niuwa.logic.network.ApiClient;
import com.alvetro.niuwa.logic.network.JsonHelper;
import com.alvetro.niuwa.logic.network.body.JsonRequestBodies;
import com.alvetro.niuwa.logic.network.json.CreateOrderBridge;
import com.alvetro.niuwa.logic.network.json.OrderAddressTemplete;
import com.alvetro.niuwa.logic.network.json.PingPPPayResult;
import com.alvetro.niuwa.logic.network.json.WechatOrder;
import com.alvetro.niuwa.module.pingplusplus.PayDialog;
import com.alvetro.niuwa.services.SystemMsgService;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pingplusplus.android.Pingpp;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Confirms an order for the item of the "ITEM_ID" extra: the server creates the order, the user
 * checks it and fills in the receiver, the receiver is saved to the order, and the order is paid
 * through the pay dialog. A paid order opens its detail page.
 */
public class OrderConfirmActivity extends BaseActivity implements View.OnClickListener, PayDialog.CallBack {

    public static final String KEY_ITEM_ID = "ITEM_ID";

    /**
     * This is null until the create call returns an order. onClick, showPayDialog and
     * onReceivedPayResult all read its oid.
     */
    private WechatOrder.Data.Order mOrder;
    /**
     * The dialog is created on first use and kept, so later taps reopen the same dialog with the
     * oid and sum it was built with.
     */
    private PayDialog mPayDialog;

    private EditText mName;
    private EditText mTel;
    private EditText mRegion;
    private EditText mAddr;
    private View mPayBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String itemId = getIntent().getStringExtra(KEY_ITEM_ID);
        // Without an item id there is nothing to order, so the screen closes before any layout or
        // request.
        if (TextUtils.isEmpty(itemId)) {
            finish();
            return;
        }
        setContentView(R.layout.activity_order_confirm);
        findViewById(R.id.action_back).setOnClickListener(this);
        mName = (EditText) findViewById(R.id.receiver_name);
        mTel = (EditText) findViewById(R.id.receiver_tel);
        mRegion = (EditText) findViewById(R.id.receiver_region);
        mAddr = (EditText) findViewById(R.id.receiver_addr);
        mPayBtn = findViewById(R.id.order_pay_btn);
        mPayBtn.setOnClickListener(this);
        // The button starts disabled, so it cannot be used before showOrder has set mOrder.
        // onClick checks mOrder as well.
        mPayBtn.setEnabled(false);
        createOrder(itemId);
    }

    private void createOrder(String itemId) {
        CreateOrderBridge request = new CreateOrderBridge();
        request.itemid = itemId;
        getSubscriptions().add(ApiClient.getInstance().apiService()
                .putWechatOrder(JsonRequestBodies.toJsonBody(JsonHelper.toJson(request)))
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<WechatOrder>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        SystemMsgService.showResource(R.string.network_error_tips);
                    }

                    @Override
                    public void onNext(WechatOrder order) {
                        // A reply without an order does nothing: the pay button stays disabled
                        // and, unlike onError, no tip is shown.
                        if (order != null && order.data != null && order.data.order != null) {
                            showOrder(order.data.order);
                        }
                    }
                }));
    }

    private void showOrder(WechatOrder.Data.Order order) {
        mOrder = order;
        // Without an item, the image, title, price and count views keep their layout defaults. For
        // a quantity of 3, the count reads " x 3".
        if (order.item != null) {
            ImageLoader.getInstance().displayImage(order.item.thmb, (ImageView) findViewById(R.id.icon),
                    ImageOptionsProvider.getInstance().getDisplayOptions());
            ((TextView) findViewById(R.id.ttl)).setText(order.item.ttl);
            ((TextView) findViewById(R.id.price)).setText(order.item.price);
            ((TextView) findViewById(R.id.count)).setText(" x " + order.item.quantity);
        }
        // A receiver the server already has fills in the fields, and the user can still edit them
        // before paying.
        if (order.receiver != null) {
            mName.setText(order.receiver.name);
            mTel.setText(order.receiver.tel);
            mRegion.setText(order.receiver.region);
            mAddr.setText(order.receiver.addr);
        }
        ((TextView) findViewById(R.id.story_money_txt)).setText(order.total);
        ((TextView) findViewById(R.id.freight_money)).setText(order.shipping);
        ((TextView) findViewById(R.id.total_money_txt)).setText(order.sum);
        // The button is enabled even when the item or the receiver was missing, since paying needs
        // only mOrder.
        mPayBtn.setEnabled(true);
    }

    /**
     * The receiver must be complete; it is saved to the order before the pay dialog opens.
     */
    private void saveReceiverAndPay() {
        final OrderAddressTemplete address = new OrderAddressTemplete();
        address.oid = mOrder.oid;
        address.name = mName.getText().toString().trim();
        address.tel = mTel.getText().toString().trim();
        address.region = mRegion.getText().toString().trim();
        address.addr = mAddr.getText().toString().trim();
        // Region may be empty, but name, tel and addr may not be empty after trimming. A tel of
        // three spaces trims to "" and stops here with the tip.
        if (TextUtils.isEmpty(address.name) || TextUtils.isEmpty(address.tel) || TextUtils.isEmpty(address.addr)) {
            SystemMsgService.show("请填写完整的收货信息");
            return;
        }
        // The button is disabled while the save runs, so a second tap cannot send a second save or
        // open the dialog twice. onCompleted and onError both enable it again.
        mPayBtn.setEnabled(false);
        getSubscriptions().add(ApiClient.getInstance().apiService()
                .postWechatOrder(JsonRequestBodies.toJsonBody(JsonHelper.toJson(address)))
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Void>() {
                    // The result type is Void, so completion rather than onNext is the signal that
                    // the save went through and the dialog may open.
                    @Override
                    public void onCompleted() {
                        mPayBtn.setEnabled(true);
                        showPayDialog();
                    }

                    @Override
                    public void onError(Throwable e) {
                        mPayBtn.setEnabled(true);
                        SystemMsgService.showResource(R.string.network_error_tips);
                    }

                    @Override
                    public void onNext(Void aVoid) {
                    }
                }));
    }

    private void showPayDialog() {
        if (mPayDialog == null) {
            mPayDialog = new PayDialog(this, null, mOrder.oid, PayDialog.REQUEST_CHARGE_WECHAT, mOrder.sum);
            mPayDialog.setCallBack(this);
        }
        mPayDialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_back:
                finish();
                break;
            case R.id.order_pay_btn:
                // mOrder is null until the create call returns, so a tap that slips through before
                // then is ignored.
                if (mOrder != null) {
                    saveReceiverAndPay();
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK return of the Pingpp payment request that has data and an existing
        // dialog is handled here.
        if (requestCode == Pingpp.REQUEST_CODE_PAYMENT && resultCode == Activity.RESULT_OK
                && data != null && mPayDialog != null) {
            String result = data.getStringExtra("pay_result");
            // The dialog's pay button is enabled again on every path. cancel dismisses the dialog
            // and calls requestOrderResultWithNoRetry, success calls reportOrderNoStatusToServer,
            // fail shows a tip and leaves the dialog open, and any other string shows nothing.
            mPayDialog.enablePayBtn();
            if ("cancel".equals(result)) {
                mPayDialog.dismiss();
                mPayDialog.requestOrderResultWithNoRetry();
            } else if ("success".equals(result)) {
                mPayDialog.reportOrderNoStatusToServer();
            } else if ("fail".equals(result)) {
                SystemMsgService.show("支付失败，请稍后再试");
            }
        }
    }

    @Override
    public void onReceivedPayResult(PingPPPayResult.Data data, String amount, String itemId, String channel, String oid) {
        // Any status other than "paid" leaves the dialog and the screen as they are.
        if (data != null && "paid".equals(data.status)) {
            if (mPayDialog != null) {
                mPayDialog.dismiss();
            }
            SystemMsgService.show("恭喜您购买成功!");
            Intent intent = new Intent(this, OrderDetailActivity.class);
            // The detail page gets mOrder.oid, not the oid argument of this callback.
            intent.putExtra("order_id", mOrder.oid);
            startActivity(intent);
            // Finishing here means that going back from the detail page does not return to the
            // confirm screen of an order that is already paid.
            finish();
        }
    }

    @Override
    public void onReceivedPayResultTimeout() {
        // mPayDialog is null only if no dialog was ever opened; the failure tip shows either way.
        if (mPayDialog != null) {
            mPayDialog.enablePayBtn();
            mPayDialog.dismiss();
        }
        SystemMsgService.show("支付失败，请稍后再试");
    }
}
