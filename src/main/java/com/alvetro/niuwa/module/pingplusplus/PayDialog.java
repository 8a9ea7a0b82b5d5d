/*
 * Shows a payment sheet at the bottom of the screen with two payment channels and hands the chosen
 * payment to a PayDialogPresenter. Each constructor stores the amount and either an item id or a
 * comment and order id, builds the presenter from those, and then builds the views. Tapping a
 * channel notifies the optional click listener, makes both channels unclickable and asks the
 * presenter to pay the current amount. The presenter reports back through PayDialogUI:
 * enablePayButton makes the channels clickable again, and the result and timeout calls are passed
 * on to the registered CallBack.
 */
package com.alvetro.niuwa.module.pingplusplus;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.util.AppInstallChecker;
import com.alvetro.niuwa.common.util.SystemUtils;
import com.alvetro.niuwa.logic.network.json.PingPPPayResult;
import com.alvetro.niuwa.services.SystemMsgService;

public class PayDialog implements View.OnClickListener, PayDialogUI {
    private Activity mActivity;
    private Dialog mDialog;
    private LinearLayout mPayContainer;
    private RelativeLayout mWeiXinContainer;
    private RelativeLayout mZhiFuBaoContainer;
    private TextView mPayMoney;
    private String mMoneyAccount;
    private String mItemId;
    private String mComment;
    private String mOid;
    private String mRequestChargeWay;
    private final PayDialogPresenter mPresenter;
    private onPayClickListenr mOnPayClickListener;
    private PayDialog.CallBack mCallBack;
    /**
     * Request-charge modes passed to the presenter unchanged; this class never reads them.
     */
    public static final String REQUEST_CHARGE_WECHAT = "REQUEST_CHARGE_WECHAT";
    public static final String REQUEST_CHARGE_USE_GET = "REQUEST_CHARGE_USE_GET";
    public static final String REQUEST_CHARGE_USE_POST = "REQUEST_CHARGE_USE_POST";

    /**
     * Item purchase, in which the comment and the order id stay null.
     */
    public PayDialog(Activity activity, String moneyAccount, String itemId, String requestChargeWay) {
        this.mActivity = activity;
        this.mMoneyAccount = moneyAccount;
        this.mItemId = itemId;
        mRequestChargeWay = requestChargeWay;
        mPresenter = new PayDialogPresenter(this, mItemId, mRequestChargeWay);
        init();
    }

    /**
     * Order payment, in which the item id stays null. The amount comes last here, unlike in the
     * item constructor.
     */
    public PayDialog(Activity activity, String comment, String oid, String requestChargeWay, String amount) {
        this.mActivity = activity;
        this.mComment = comment;
        this.mMoneyAccount = amount;
        this.mOid = oid;
        mRequestChargeWay = requestChargeWay;
        mPresenter = new PayDialogPresenter(this, mComment, mOid, mRequestChargeWay);
        init();
    }


    /**
     * Payment clicks pass the amount held in the field, so a later setMoneyAccount changes what
     * the next click pays.
     */
    public void setMoneyAccount(String moneyAccount) {
        mMoneyAccount = moneyAccount;
        if (mPayMoney != null) {
            mPayMoney.setText(moneyAccount);
        }
    }

    public void setItemId(String itemId) {
        mItemId = itemId;
        if (mPresenter != null) {
            mPresenter.setItemId(itemId);
        }
    }

    public void setComment(String comment) {
        mComment = comment;
        if (mPresenter != null) {
            mPresenter.setComment(comment);
        }
    }

    private void init() {
        // One style supplies both the dialog theme and the window animation set just below.
        mDialog = new Dialog(mActivity, R.style.FullScreenBottomUpTransDialogStyle);
        mDialog.getWindow().getAttributes();
        mDialog.getWindow().setGravity(Gravity.BOTTOM);
        mDialog.getWindow().getAttributes().windowAnimations = R.style.FullScreenBottomUpTransDialogStyle;
        // Inflated without a parent, so the window is given full width and content height at the
        // end of init.
        View rootView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_pay, null);
        mDialog.setContentView(rootView);
        mPayContainer = (LinearLayout) rootView.findViewById(R.id.pay_container);
        mWeiXinContainer = (RelativeLayout) rootView.findViewById(R.id.weixin_container);
        mWeiXinContainer.setOnClickListener(this);
        mZhiFuBaoContainer = (RelativeLayout) rootView.findViewById(R.id.zhifubao_container);
        mZhiFuBaoContainer.setOnClickListener(this);
        mPayMoney = (TextView) rootView.findViewById(R.id.pay_money);
        mPayMoney.setText(mMoneyAccount);
        mDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }



    /**
     * The window is made non-focusable, immersive flags are applied, and only then is it shown and
     * made focusable again. This order keeps the dialog from bringing back the system bars in an
     * immersive activity.
     */
    public void show() {
        if (mDialog != null) {
            Window window = mDialog.getWindow();
            if (window != null) {
                window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            }
            toggleFullScreen();
            mDialog.show();
            if (window != null) {
                mDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            }
        }
    }

    public void toggleFullScreen() {
        // Copies immersive flags to the dialog only when the host activity is in immersive mode.
        if (SystemUtils.isImmersiveMode(mActivity) && mDialog != null && mDialog.getWindow() != null) {
            SystemUtils.setImmersiveFlags(mDialog.getWindow());
        }
    }

    public void dismiss() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.weixin_container:
                onClickWeiXin();
                break;
            case R.id.zhifubao_container:
                onClickZhiFuBao();
                break;
        }
    }

    public void onClickZhiFuBao() {
        if(mOnPayClickListener != null){
            mOnPayClickListener.onZhiFuBaoPayClick();
        }
        // The channels stay unclickable until the presenter calls enablePayButton, which blocks a
        // second payment while one is pending.
        disablePayBtn();
        mPresenter.onZhiFuBaoPayClick(mMoneyAccount);
    }

    public void onClickWeiXin() {
        // Without WeChat installed, a toast is shown, the listener is not called and the channels
        // stay clickable.
        if (AppInstallChecker.getInstance().isWeChatInstalled()) {
            if(mOnPayClickListener != null){
                mOnPayClickListener.onWeixinPayClick();
            }
            disablePayBtn();
            mPresenter.onWeixinPayClick(mMoneyAccount);
        } else {
            // Toast--------没有检测到微信，请下载！
            SystemMsgService.show("\u6ca1\u6709\u68c0\u6d4b\u5230\u5fae\u4fe1\uff0c\u8bf7\u4e0b\u8f7d\uff01");
        }
    }

    public void enablePayBtn() {
        if(mWeiXinContainer != null) {
            mWeiXinContainer.setClickable(true);
        }
        if(mZhiFuBaoContainer != null) {
            mZhiFuBaoContainer.setClickable(true);
        }
    }

    public void disablePayBtn(){
        if(mWeiXinContainer != null) {
            mWeiXinContainer.setClickable(false);
        }
        if(mZhiFuBaoContainer != null) {
            mZhiFuBaoContainer.setClickable(false);
        }
    }

    public void setOnPayClickListener(onPayClickListenr listener){
        mOnPayClickListener = listener;
    }

    @Override
    public Activity getActivity() {
        return mActivity;
    }

    @Override
    public void onReceivedPayResult(PingPPPayResult.Data payResult) {
        if(mCallBack != null){
            // Amount, item id, channel and order id are read from the presenter when the result
            // arrives, not from this dialog's fields.
            mCallBack.onReceivedPayResult(payResult, mPresenter.getPayAmount(), mPresenter.getItemId(),mPresenter.getChannel(), mPresenter.getOrderId());
        }
    }

    @Override
    public void onReceivedPayResultTimeout() {
        if(mCallBack != null){
            mCallBack.onReceivedPayResultTimeout();
        }
    }

    @Override
    public void enablePayButton() {
        enablePayBtn();
    }

    public void setCallBack(CallBack callBack){
        mCallBack = callBack;
    }

    public
    interface onPayClickListenr{
        void onWeixinPayClick();
        void onZhiFuBaoPayClick();
    }

    public interface CallBack{
        void onReceivedPayResult(PingPPPayResult.Data data,String amount, String itemId, String channel,String oid);
        void onReceivedPayResultTimeout();
    }

    /**
     * Both methods below only pass the request on to the presenter.
     */
    public void reportOrderNoStatusToServer(){
        mPresenter.reportOrderNoStatusToServer();
    }

    public void requestOrderResultWithNoRetry() {
        mPresenter.requestOrderPayResultWithNoRetry();
    }
}
